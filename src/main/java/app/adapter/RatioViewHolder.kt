package app.adapter

import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemGarveTixBinding

/** Row of the ratio list (item_ratio: img_ratio, tv_ratio). */
class RatioViewHolder(val binding: ItemGarveTixBinding) : RecyclerView.ViewHolder(binding.root)
