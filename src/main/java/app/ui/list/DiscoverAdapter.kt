/*
 * Shows discover items as images in a RecyclerView. It builds each row from item_discover after
 * checking that the row's two required child views exist. Clicks are handled by an
 * ItemClickListener of kind 0, which reads and updates this adapter's lastClickTime,
 * debounceInterval and clickListener.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.lifecycle.DiscoverItemBinding
import com.bumptech.glide.Glide
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.DiscoverData

class DiscoverAdapter(listDiscover: ArrayList<DiscoverData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: List<DiscoverData> = listDiscover

    /**
     * Shared by every row, so the 400 ms debounce applies across the whole list, not per item.
     * ItemClickListener updates it after each accepted click.
     */
    var lastClickTime = 0L
    val debounceInterval = 400L
    var clickListener: NavigationCallback? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as DiscoverViewHolder
        val data = items[position]

        // The name "discover"+position matches the one NavigationCallback kind 0 builds, so the
        // shared-element transition can find this view; position 4 gives "discover4" on both
        // sides.
        ViewCompat.setTransitionName(
            holder.binding.imgDiscover,
            "discover" + position
        )

        // Clips the image to the view's outline, so the loaded picture follows the shape of its
        // background.
        holder.binding.imgDiscover.clipToOutline = true
        Glide.with(holder.binding.imgDiscover).load(data.image)
            .placeholder(R.drawable.piclist_icon_default).into(holder.binding.imgDiscover)

        // A new listener is created on each bind and captures the position at bind time.
        holder.itemView.setOnClickListener(
            ItemClickListener(
                this, data, holder, position, 0
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_discover, parent, false)

        // missingId follows the lookup: it is card_image until that card is found, then
        // img_discover, so the exception names whichever view was absent.
        var missingId = R.id.card_image
        if (ViewBindings.findChildViewById<CardView>(view, R.id.card_image) != null) {
            missingId = R.id.img_discover
            val imgDiscover = ViewBindings.findChildViewById<ImageView>(view, R.id.img_discover)
            if (imgDiscover != null) {
                // The root of item_discover is cast to ConstraintLayout, so the layout's root must
                // be one.
                val binding = DiscoverItemBinding(view as ConstraintLayout, imgDiscover, 3)
                return DiscoverViewHolder(binding)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
