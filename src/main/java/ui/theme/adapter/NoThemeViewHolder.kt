package ui.theme.adapter

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

/** The "no theme" row (item_no_theme), first in lists that offer it. */
class NoThemeViewHolder(val card: CardView) : RecyclerView.ViewHolder(card)
