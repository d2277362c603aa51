package app.history

import android.view.View

/** A long press on a grid row switches delete mode on (or off again). */
class HistoryLongClickListener(private val adapter: HistoryAdapter) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        adapter.deleteStateCallback?.invoke(Unit)
        return true
    }
}
