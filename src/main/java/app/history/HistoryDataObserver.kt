package app.history

import androidx.recyclerview.widget.RecyclerView
import com.caltabex.aiartgenerator.ui.history.HistoryFragment

/**
 * Puts the grid back where it was scrolled when delete mode was toggled (HistoryHandler kind 1
 * saves the state before the rows change).
 */
class HistoryDataObserver(private val fragment: HistoryFragment) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = restore()

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = restore()

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = restore()

    private fun restore() {
        val state = fragment.recyclerState ?: return
        fragment.recyclerState = null
        fragment.binding.rycHistory.layoutManager?.onRestoreInstanceState(state)
    }
}
