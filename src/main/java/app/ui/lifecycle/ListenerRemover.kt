/*
 * Holds only weak references, so either one may read null once the activity or the listener is
 * collected; callers must check before removing.
 */
package app.ui.lifecycle

import android.app.Activity
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

/**
 * Weak references to the activity and the keyboard layout listener, so [LayoutListenerObserver]
 * can remove the listener on destroy without keeping the activity alive.
 */
class ListenerRemover(activity: Activity, listener: ViewTreeObserver.OnGlobalLayoutListener) {
    val activityRef = WeakReference(activity)
    val listenerRef = WeakReference(listener)
}
