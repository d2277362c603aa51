/*
 * Popup-menu action that deletes the result shown in PreviewDiscoverFragment and moves the
 * selection to a neighbouring entry. The popup is dismissed whether or not anything was removed.
 */
package com.caltabex.aiartgenerator.ui.preview_discover

import android.widget.PopupWindow

class RemoveCurrentItemAction(
    private val fragment: PreviewDiscoverFragment,
    private val popupWindow: PopupWindow
) : () -> Unit {
    override fun invoke() {
        val historyItems = fragment.historyList
        val currentFragment = fragment.resultData
        if (currentFragment != null) {
            val index = historyItems.indexOfFirst { it.id == currentFragment.id }
            if (index != -1) {
                // Removal needs at least two entries, so a neighbour always remains to select; the
                // last remaining entry is never removed here.
                if(historyItems.size >= 2) {
                    historyItems.removeAt(index)
                    fragment.historyAdapter?.notifyItemRemoved(index)
                    val context = fragment.requireContext()
                    fragment.getViewModel().removeFile(context, currentFragment)
                    // The next entry slides into the removed slot, and removing the end picks the
                    // new last entry. For example, with 3 entries, removing index 2 leaves 2 and
                    // selects index 1, while removing index 0 selects the former index 1, now at
                    // 0.
                    val newIndex = if(index >= historyItems.size) historyItems.size - 1 else index
                    val newFragment = historyItems[newIndex]
                    fragment.resultData = newFragment
                    fragment.historyAdapter?.apply {
                        val index = items.indexOfFirst { it.id == newFragment.id }
                        if(index != -1) {
                            items[index].isSelected = true
                            notifyItemChanged(index)
                            selectedId = newFragment.id
                        }

                    }
                    fragment.historyAdapter?.notifyItemChanged(newIndex)
                    fragment.restoreResultImage()
                }
            }
        }
        popupWindow.dismiss()

    }
}
