/*
 * Shows one thumbnail per ResultEditorData and keeps selectedPosition in step with the items'
 * isSelected flags. Each bind creates a ResultEditorClickAction for that row. The action changes
 * the flags and selectedPosition, then notifies both rows so they rebind with the new frame.
 */
package com.caltabex.aiartgenerator.ui.ai_editor.result_editor

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.ResultEditorData
import com.caltabex.aiartgenerator.model.bitmapPreview

/**
 * Footer list of the AI editor when a request gave several results: one thumbnail each, the
 * selected one framed. A tap selects (ResultEditorClickAction) and reports the item to [onItemSelected].
 */
class ResultEditorAdapter(var items: MutableList<ResultEditorData>) : RecyclerView.Adapter<ResultEditorAdapter.ViewHolder>() {

    /**
     * Receives the tapped ResultEditorData, typed as Any?. While it is null, a tap still moves the
     * selection but reports nothing.
     */
    var onItemSelected: ((Any?) -> Unit)? = null

    /** Position of the selected item (the first result is preselected). */
    var selectedPosition = 0

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_result_editor, parent, false) as ImageView
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Only a flagged item moves selectedPosition, so with no flagged item it keeps its last
        // value (0 at first). If several are flagged, the last one bound wins.
        if (item.isSelected) selectedPosition = position
        holder.imageView.setImageBitmap(item.bitmapPreview())
        // The view's selected state mirrors the data flag on every bind, so a recycled view never
        // keeps an old frame.
        holder.imageView.isSelected = item.isSelected
        val action = ResultEditorClickAction(position, this, item)
        holder.imageView.setOnClickListener { action.invoke() }
    }

    override fun getItemCount(): Int = items.size
}
