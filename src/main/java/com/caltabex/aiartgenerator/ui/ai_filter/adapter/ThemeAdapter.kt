/*
 * Binds ThemeData into item_ai_filter cards through the ThemeCardBinding held by each
 * ThemeCardViewHolder, and loads images with Glide. A tap first calls onItemClick, then an
 * ItemClickListener built afresh on each bind.
 */
package com.caltabex.aiartgenerator.ui.ai_filter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemClickListener
import com.bumptech.glide.Glide
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.ThemeData

/**
 * AI Filter grid: one card per filter (image and name). A tap goes through ItemClickListener
 * kind 2 to [clickListener] (theme, position, card view: the shared element "theme_<position>"),
 * and [onItemClick] hears (position, theme).
 */
class ThemeAdapter : RecyclerView.Adapter<ThemeCardViewHolder>() {

    var items: MutableList<ThemeData> = ArrayList()
    var onItemClick: ((Int, ThemeData) -> Unit)? = null
    var clickListener: ((Any, Any, Any) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_filter, parent, false)
        return ThemeCardViewHolder(ThemeCardBinding.bind(view))
    }

    override fun onBindViewHolder(holder: ThemeCardViewHolder, position: Int) {
        val item = items[position]
        val binding = holder.binding
        // The transition name follows the adapter position, e.g. position 3 gets "theme_3". The
        // receiving screen needs the same name for the shared-element transition to match.
        ViewCompat.setTransitionName(binding.cardTheme, "theme_$position")
        binding.tvNameTheme.text = item.name
        // Glide.with(view) ties the load to that view's lifecycle. into() replaces any earlier
        // request on the same ImageView, so a recycled card does not keep a previous image.
        Glide.with(binding.imgTheme).load(item.image).into(binding.imgTheme)
        val listener = ItemClickListener(this, item, position, holder)
        binding.cardTheme.setOnClickListener { view ->
            onItemClick?.invoke(position, item)
            // Runs after onItemClick, and whether or not onItemClick is set.
            listener.onClick(view)
        }
    }

    override fun getItemCount(): Int = items.size
}
