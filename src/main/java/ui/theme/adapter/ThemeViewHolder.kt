package ui.theme.adapter

import androidx.recyclerview.widget.RecyclerView
import app.binding.ThemeItemBinding

/** A theme row (item_theme). */
class ThemeViewHolder(val binding: ThemeItemBinding) : RecyclerView.ViewHolder(binding.root)
