/*
 * Shows a list of ThemeData in a RecyclerView with two kinds of row: a plain no-theme row, used
 * only at position 0 when the first theme's id is empty, and a theme row with a name and two
 * images. onCreateViewHolder inflates the layout for the type returned by getItemViewType and
 * checks that every needed child view exists. onBindViewHolder then fills the row from themes at
 * the same position. Theme rows pass clicks to ItemClickListener together with this adapter, while
 * the no-theme row passes its item to themeCallback.
 */
package ui.theme.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.advanced.PopupSelectCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.ui.list.ItemClickListener
import app.binding.ThemeItemBinding
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.ThemeData
import generate.ThemeSelectCallback

class ThemeListAdapter(
    val themes: ArrayList<ThemeData>,
    val showEmptyItem: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var selectionListener: ThemeSelectCallback? = null
    /**
     * Invoked with the no-theme item when that row is clicked; while it is null, such clicks do
     * nothing.
     */
    var themeCallback: PopupSelectCallback? = null

    var lastClickTime = 0L
    val animationDuration = 400L
    override fun getItemViewType(position: Int): Int {
        // first() would throw on an empty list, so this check must come before it.
        if (themes.isEmpty()) return 0

        // Giả sử item đầu tiên luôn là NoTheme nếu themes[0].id rỗng
        return if (themes.first().id.isEmpty() && position == 0) 1 else 0
        // 1 = NoTheme, 0 = Theme thường
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The no-theme layout must contain img_theme as a LinearLayout and have a CardView root,
        // otherwise the check or the cast throws.
        if (viewType == 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_no_theme, parent, false)
            if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.img_theme) == null) {
                val resourceName = view.resources.getResourceName(R.id.img_theme)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            return NoThemeViewHolder(view as CardView)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_theme, parent, false)
        // Id of the first required child view that is missing
        var missingId = R.id.button_right
        // Each nested lookup sets missingId before checking the next view, so the error names
        // exactly the view that failed; for example, if card_theme is found but img_theme is not,
        // missingId ends as img_theme.
        val buttonRight = ViewBindings.findChildViewById<View>(view, R.id.button_right)
        if (buttonRight != null) {
            missingId = R.id.card_theme
            if (ViewBindings.findChildViewById<CardView>(view, R.id.card_theme) != null) {
                missingId = R.id.img_theme
                val imgTheme = ViewBindings.findChildViewById<ImageView>(view, R.id.img_theme)
                if (imgTheme != null) {
                    missingId = R.id.img_theme_2
                    val imgTheme2 = ViewBindings.findChildViewById<ImageView>(view, R.id.img_theme_2)
                    if (imgTheme2 != null) {
                        val layout = view as ConstraintLayout
                        missingId = R.id.tv_name_theme
                        val tvNameTheme = ViewBindings.findChildViewById<TextView>(view, R.id.tv_name_theme)
                        if (tvNameTheme != null) {
                            // The root ConstraintLayout fills two slots of the binding; bindTheme
                            // later reads one of them back as themeLayout.
                            val binding = ThemeItemBinding(layout, buttonRight, imgTheme, imgTheme2, layout, tvNameTheme, 2)
                            return ThemeViewHolder(binding)
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; the message gives the resource name stored in
        // missingId.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both holder types read from themes at the same position, so the no-theme row binds
        // themes[0].
        val item = themes[position]
        when (holder) {
            is ThemeViewHolder -> {
                holder.bindTheme(item, position, holder)
            }
            is NoThemeViewHolder -> {
                onBindViewNoThemeHolder(holder, item)
            }
        }
    }

    override fun getItemCount(): Int {
        return themes.size
    }

    /**
     * Written as an extension on the holder so that binding is reached directly; the click
     * listener is replaced on every bind, so it carries the current position and item.
     */
    private fun ThemeViewHolder.bindTheme(item: ThemeData, position: Int, holder: RecyclerView.ViewHolder) {
        val imgTheme = binding.imgTheme as ImageView
        val imgTheme2 = binding.imgTheme2 as ImageView

        // Set unique transition names based on position
        ViewCompat.setTransitionName(imgTheme, "theme-image$position")
        // For example, row 3 gets the names theme-image3, theme-image2-3 and THEME3, so no two
        // rows share a transition name.
        ViewCompat.setTransitionName(imgTheme2, "theme-image2-$position")
        ViewCompat.setTransitionName(binding.themeLayout, "THEME$position")

        // Ensure views are properly clipped
        imgTheme.clipToOutline = true
        imgTheme2.clipToOutline = true

        (binding.tvNameTheme as TextView).text = item.name

        // Load images
        Glide.with(imgTheme2)
            .load(item.image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imgTheme)

        // The same item.image feeds both image views, and DiskCacheStrategy.ALL keeps the source
        // and the decoded results on disk for reuse.
        Glide.with(imgTheme2)
            .load(item.image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imgTheme2)

        // Set click listener
        holder.itemView.setOnClickListener(
            ItemClickListener(
                this@ThemeListAdapter,
                position,
                item,
                holder
            )
        )
    }

    /**
     * themeCallback is read when the click happens rather than when the row is bound, so a
     * callback set after binding still receives the click.
     */
    private fun onBindViewNoThemeHolder(holder: NoThemeViewHolder, item: ThemeData) {
        holder.itemView.setOnClickListener {
            themeCallback?.invoke(item)
        }
    }
}
