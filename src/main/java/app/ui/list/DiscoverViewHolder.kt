package app.ui.list

import androidx.recyclerview.widget.RecyclerView
import app.ui.lifecycle.DiscoverItemBinding

/** A Discover grid item (item_discover). */
class DiscoverViewHolder(val binding: DiscoverItemBinding) : RecyclerView.ViewHolder(binding.root)
