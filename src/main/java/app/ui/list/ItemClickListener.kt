/*
 * Handles row clicks for five list adapters with one View.OnClickListener class. The constructors
 * store the adapter, row data, view holder and position, plus a kind that picks the branch in
 * onClick. Each branch casts owner, data and holder to its adapter's types, applies that adapter's
 * debounce or selection rules, and forwards the click to a callback field on the adapter. The kind
 * must agree with the adapter passed in, or the casts fail.
 */
package app.ui.list

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.history.HistoryAdapter
import app.history.HistoryViewHolder
import app.preview.BindingHolder
import com.caltabex.aiartgenerator.ui.ai_filter.adapter.ThemeAdapter
import com.caltabex.aiartgenerator.ui.ai_filter.adapter.ThemeCardViewHolder
import com.caltabex.aiartgenerator.model.DiscoverData
import com.caltabex.aiartgenerator.model.HistoryData
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.model.ThemeData
import java.io.Serializable
import ui.theme.adapter.ThemeListAdapter
import ui.theme.adapter.ThemeViewHolder

class ItemClickListener : View.OnClickListener {
    val owner: RecyclerView.Adapter<*>
    val holder: RecyclerView.ViewHolder
    val data: Serializable
    val position: Int

    // Selects which adapter's click handling applies
    val kind: Int

    constructor(
        adapter: RecyclerView.Adapter<*>,
        data: Serializable,
        holder: RecyclerView.ViewHolder,
        position: Int,
        kind: Int
    ) {
        this.owner = adapter
        this.data = data
        this.holder = holder
        this.position = position
        this.kind = kind
    }

    /**
     * Fixes kind to 1 for ThemeListAdapter rows. The holder is cast to ThemeViewHolder only on the
     * path where showEmptyItem is false.
     */
    constructor(adapter: ThemeListAdapter, position: Int, data: ThemeData, holder: RecyclerView.ViewHolder) {
        this.owner = adapter
        this.data = data
        this.holder = holder
        this.position = position
        this.kind = 1
    }

    /**
     * Fixes kind to 2 for ThemeAdapter cards.
     */
    constructor(adapter: ThemeAdapter, data: ThemeData, position: Int, holder: ThemeCardViewHolder) {
        this.owner = adapter
        this.data = data
        this.holder = holder
        this.position = position
        this.kind = 2
    }

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val adapter = owner as DiscoverAdapter
                val discoverData = data as DiscoverData
                val holder = holder as DiscoverViewHolder
                val currentTime = SystemClock.elapsedRealtime()
                // With lastClickTime at 1000 ms, a click at 1300 gives 300 < 400 and is dropped,
                // while a click at 1400 passes. The time is read again after the callback, so the
                // window starts when handling ends.
                if (currentTime - adapter.lastClickTime >= adapter.debounceInterval) {
                    adapter.clickListener?.invoke(discoverData, holder.binding.imgDiscover, position)
                    adapter.lastClickTime = SystemClock.elapsedRealtime()
                }
            }
            1 -> {
                val adapter = owner as ThemeListAdapter
                val themeData = data as ThemeData
                val currentTime = SystemClock.elapsedRealtime()
                // The adapter's animationDuration serves as the debounce window here. The row is
                // redrawn before either callback runs.
                if (currentTime - adapter.lastClickTime >= adapter.animationDuration) {
                    adapter.notifyItemChanged(position)

                    // When showEmptyItem is set, only the theme data is passed on. Otherwise the
                    // listener also gets the image, the layout, a "THEME"+position name and the
                    // right button.
                    if (adapter.showEmptyItem) {
                        adapter.themeCallback?.invoke(themeData)
                    } else {
                        adapter.selectionListener?.let { listener ->
                            val binding = (holder as ThemeViewHolder).binding
                            listener.invoke(
                                themeData, binding.imgTheme,
                                position, binding.themeLayout, "THEME" + position, binding.buttonRight
                            )
                        }
                    }
                    adapter.lastClickTime = SystemClock.elapsedRealtime()
                }
            }


            2 -> {
                val adapter = owner as ThemeAdapter
                val themeData = data as ThemeData
                val holder = holder as ThemeCardViewHolder
                // This branch has no debounce. The argument order (data, position, view) matches
                // what NavigationCallback kind 1 reads.
                adapter.clickListener?.invoke(themeData, position, holder.binding.cardTheme)
            }
            3 -> {
                val adapter = owner as HistoryAdapter
                val dataItem = data as HistoryData
                val holder = holder as HistoryViewHolder
                val now = SystemClock.elapsedRealtime()
                // Clicks inside the debounce window are dropped before the delete-state check.
                if (now - adapter.lastClickTime < adapter.clickDebounceMs) return

                // In delete state the click only reports through deleteStateCallback and leaves
                // lastClickTime unchanged, so the next click is not debounced.
                if (dataItem.isDeleteState) {
                    adapter.deleteStateCallback?.invoke(Unit)
                } else {
                    adapter.navigationCallback?.invoke(dataItem, holder.binding.imgDiscover, position)
                    adapter.lastClickTime = SystemClock.elapsedRealtime()
                }
            }
            else -> {
                val adapter = owner as app.preview.HistoryAdapter
                val item = data as ResultData
                val holder = holder as BindingHolder
                val current = adapter.selectedId

                // Clicking the item that is already selected leaves the selection unchanged.
                // loadCallback gets the row view and whether the list holds more than one item.
                if (current == item.id) {
                    adapter.loadCallback?.invoke(holder.itemView, adapter.items.size > 1)
                    return
                }

                val list = adapter.items
                item.isSelected = true
                adapter.notifyItemChanged(position)
                // The previous selection is found by id, not by a stored position, and is cleared
                // only if it is still in the list. An empty selectedId skips this step.
                if (current.isNotEmpty()) {
                    val index = list.indexOfFirst { it.id == current }
                    if (index >= 0) {
                        list[index].isSelected = false
                        adapter.notifyItemChanged(index)
                    }
                }
                // selectedId is updated only after both rows are notified, and then the new item
                // goes to listener.
                adapter.selectedId = item.id
                adapter.listener?.invoke(item)
            }
        }
    }
}
