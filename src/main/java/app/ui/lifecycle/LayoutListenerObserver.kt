/*
 * When the owner is destroyed, this observer detaches itself from the owner's lifecycle,
 * unregisters a global layout listener from the activity's root view tree, and then clears both
 * references held in refs.
 */
package app.ui.lifecycle

import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class LayoutListenerObserver(val owner: LifecycleOwner, val refs: ListenerRemover) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // 1. Xóa observer
        owner.lifecycle.removeObserver(this)

        // 2. Xóa listener khỏi ViewTreeObserver
        val activity = refs.activityRef.get()
        val listener = refs.listenerRef.get()
        // Either reference may already be cleared, and then nothing is unregistered.
        if (activity != null && listener != null) {
            val rootView = activity.findViewById<ViewGroup>(android.R.id.content)?.rootView
            rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }

        // 3. Xóa weak references
        refs.activityRef.clear()
        refs.listenerRef.clear()

    }
}
