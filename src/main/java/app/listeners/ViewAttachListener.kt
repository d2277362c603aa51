package app.listeners

import android.view.View
import androidx.room.f

class ViewAttachListener(private val callback: f) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        callback.invoke()
    }

    override fun onViewDetachedFromWindow(v: View) {
    }
}
