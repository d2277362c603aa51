/*
 * Handles one tap for a ResultEditorAdapter row. It moves the selection from
 * adapter.selectedPosition to its own position by flipping both items' isSelected flags, notifies
 * both rows to rebind, then reports its data.
 */
package com.caltabex.aiartgenerator.ui.ai_editor.result_editor

import com.caltabex.aiartgenerator.model.ResultEditorData

internal class ResultEditorClickAction(
    private val position: Int,
    private val adapter: ResultEditorAdapter,
    private val data: ResultEditorData
) : Function0<Unit> {
    /**
     * Tapping the selected item is a no-op. selectedPosition must be a valid index into items, or
     * deselecting throws.
     */
    override fun invoke() {
        val previousPosition = adapter.selectedPosition
        if (position != previousPosition) {
            adapter.items[previousPosition].isSelected = false
            // Rebinding the old row clears its frame; onBindViewHolder reads the flag just
            // changed.
            adapter.notifyItemChanged(previousPosition)

            adapter.items[position].isSelected = true
            adapter.notifyItemChanged(position)

            // Runs before selectedPosition is updated, so the callback still sees the previous
            // position.
            adapter.onItemSelected?.invoke(data)
            adapter.selectedPosition = position
        }
    }
}
