package com.caltabex.aiartgenerator.ui.ai_filter.adapter

import androidx.recyclerview.widget.RecyclerView

/** Holder of one AI Filter card. */
class ThemeCardViewHolder(val binding: ThemeCardBinding) : RecyclerView.ViewHolder(binding.root)
