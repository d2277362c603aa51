package app.adapter

import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemResultEditorBinding

/** Row of the ratio list (item_ratio: img_ratio, tv_ratio). */
class RatioViewHolder(val binding: ItemResultEditorBinding) : RecyclerView.ViewHolder(binding.root)
