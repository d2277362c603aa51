/*
 * DiffUtil callback comparing a snapshot of history items with their replacement list, indexing
 * both by the positions DiffUtil supplies within the reported sizes.
 */
package app.history

import androidx.recyclerview.widget.DiffUtil

import com.caltabex.aiartgenerator.model.HistoryData

class HistoryDiffCallback(
    private val oldList: List<HistoryData>,
    private val newList: ArrayList<HistoryData>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Items are matched by their parent id
        return oldList[oldItemPosition].parentId == newList[newItemPosition].parentId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Here, compare contents that might change
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Relies on HistoryData equality. Items matched by parent id but unequal here are reported
        // as changed and rebound instead of moved or removed.
        return newItem == oldItem
    }

}
