/*
 * Each page's root view is the ImageView itself, and items are read by position. Any wrap-around
 * copies in the list are simply more pages to this adapter.
 */
package pager

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.DiscoverData

/**
 * Pages of the onboarding carousel: one sample image per item (item_onboarding_discover).
 */
class DiscoverAdapter(private val items: ArrayList<DiscoverData>) :
    RecyclerView.Adapter<DiscoverAdapter.PageHolder>() {

    class PageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        /**
         * The layout's root must be an ImageView, or this cast throws.
         */
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_onboarding_discover, parent, false) as ImageView
        return PageHolder(view)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // clipToOutline clips the image to the view's outline, for example rounded background
        // corners.
        holder.image.clipToOutline = true
        Glide.with(holder.image)
            .load(items[position].image)
            .placeholder(R.drawable.piclist_icon_default)
            .into(holder.image)
    }

    override fun getItemCount(): Int = items.size
}
