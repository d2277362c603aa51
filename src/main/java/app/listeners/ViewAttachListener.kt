/*
 * Runs the given callback every time the observed view attaches to a window; detaching does
 * nothing.
 */
package app.listeners

import android.view.View
import androidx.room.TargetAction

class ViewAttachListener(private val callback: TargetAction) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        callback.invoke()
    }

    override fun onViewDetachedFromWindow(v: View) {
    }
}
