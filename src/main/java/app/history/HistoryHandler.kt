package app.history

import android.view.View

import androidx.recyclerview.widget.DiffUtil

import com.caltabex.aiartgenerator.model.HistoryData
import com.caltabex.aiartgenerator.ui.history.HistoryFragment
import comparator.HistoryComparator

/**
 * Kind 0 receives the loaded list. Any other kind flips the delete state of every item.
 */
class HistoryHandler(private val fragment: HistoryFragment, private val kind: Int) :
    (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val historyItems = p1 as List<HistoryData>
                val fragment = this.fragment
                val binding = fragment.binding
                val items = fragment.items
                binding.layoutEmpty.visibility = if (historyItems.isEmpty()) View.VISIBLE else View.GONE
                // An equal list skips the update. Otherwise the items are replaced and the whole
                // grid is redrawn.
                if (historyItems == items) return Unit
                items.clear()
                items.addAll(historyItems)
                fragment.adapter.notifyDataSetChanged()
                return Unit
            }

            else -> {
                val fragment = this.fragment
                val recyclerView = fragment.binding.rycHistory
                // Scroll state is captured before the items change.
                fragment.recyclerState = recyclerView.layoutManager?.onSaveInstanceState()
                val adapter = fragment.adapter
                val historyItems = adapter.historyItems
                // Clone the adapter's items to a new (mutable) list.
                // We use .map { it.copy() } to create new instances of each item.
                // This avoids modifying the original instances as a side-effect.
                val clonedList = historyItems.map { it.copy() }.toMutableList()
                // Every copy is flipped, so two calls bring back the original states.
                val updatedList = clonedList.map { item ->
                    item.apply { isDeleteState = !isDeleteState }
                }.toCollection(ArrayList())
                // Sorting is skipped for zero or one item.
                if (updatedList.size > 1)
                    updatedList.sortWith(HistoryComparator(0))
                // Calculate the diff between the original list and the new one
                val diffResult = DiffUtil.calculateDiff(HistoryDiffCallback(historyItems, updatedList))
                historyItems.clear()
                historyItems.addAll(updatedList)
                // Apply the updates to the adapter
                diffResult.dispatchUpdatesTo(adapter)
                return Unit
            }
        }
    }
}
