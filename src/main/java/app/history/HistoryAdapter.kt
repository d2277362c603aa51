/*
 * RecyclerView adapter over the public, mutable historyItems list, which code outside the adapter
 * can clear and refill. onCreateViewHolder inflates item_history and checks that each required
 * child exists before wrapping it in a binding. onBindViewHolder fills the title, shows the remove
 * button only in delete state and loads the image with Glide. It also installs fresh click,
 * long-click and remove listeners on every bind. notifyDeleteModeActive reports through
 * deleteStateCallback whether any item is in delete state.
 */
package app.history

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import app.network.ThreeViewBinding as ItemHistoryBinding
import app.ui.list.ItemClickListener
import app.ui.list.NavigationCallback
import app.ui.typetheme.GlideImageListener
import com.caltabex.aiartgenerator.ui.history.HistoryViewModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.ObjectKey
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.debugview.TestImageView
import com.caltabex.aiartgenerator.model.HistoryData

import java.io.File

class HistoryAdapter(val historyItems: ArrayList<HistoryData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Invoked with [Unit] when an item of the list is in delete state.
     */
    var deleteStateCallback: HistoryHandler? = null
    /**
     * Read on each bind and handed to the remove-button listener, so a later assignment reaches
     * only rows bound afterwards.
     */
    var viewModel: HistoryViewModel? = null
    var lastClickTime: Long = 0L
    val clickDebounceMs = 400L
    var navigationCallback: NavigationCallback? = null
    /**
     * Invokes [deleteStateCallback] if any item of the list is in delete state.
     */
    fun notifyDeleteModeActive() {
        // Stops at the first item in delete state, so the callback fires at most once per call and
        // never for an empty list.
        for (item in historyItems)
            if (item.isDeleteState) {
                deleteStateCallback?.invoke(Unit)
                return
            }
    }

    override fun getItemCount(): Int {
        return historyItems.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as HistoryViewHolder
        val item = historyItems[position]
        val viewModel = this.viewModel
        holder.binding.apply {
            tvTitle.text = item.prompt
            // The name is unique per position, for example "myart3" for position 3, so a
            // shared-element transition can find this image.
            ViewCompat.setTransitionName(imgDiscover, "myart$position")
            imgDiscover.clipToOutline = true
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            btnRemoveItem.visibility = if (item.isDeleteState) View.VISIBLE else View.GONE
            val wrapper = ContextWrapper(holder.itemView.context.applicationContext)
            // getDir creates the directory if needed, so a missing folder for this parent id
            // yields an empty directory rather than an error.
            val cache = wrapper.getDir(item.parentId.toString(), Context.MODE_PRIVATE)
            val dir = wrapper.getDir("history", Context.MODE_PRIVATE)
            val history = File(dir, item.imagePath)
            var file = File(cache, item.id.toString() + ".png")
            // Prefers "<id>.png" in the parent's directory, for example id 12 under parent 5 gives
            // 5/12.png, and otherwise uses imagePath inside the history directory.
            if (!file.exists()) file = history
            Glide.with(imgDiscover).load(file)
                .error(R.drawable.bg_item_discover)
                .transition(DrawableTransitionOptions.withCrossFade())
                .signature(ObjectKey(file.lastModified()))
                .addListener(GlideImageListener(item, 1))
                .into(imgDiscover)
            // Each listener captures the position at bind time, so it is only current until the
            // row is rebound.
            btnRemoveItem.setOnClickListener(AdapterClickListener(viewModel, item, position))
            holder.itemView.setOnClickListener(ItemClickListener(this@HistoryAdapter, item, holder, position, 3))
            holder.itemView.setOnLongClickListener(HistoryLongClickListener(this@HistoryAdapter))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
        // Id of the child view that is checked next; reported if it is missing
        var missingId = R.id.btn_remove_item
        val btnRemoveItem = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_remove_item)
        if (btnRemoveItem != null) {
            missingId = R.id.card_discover
            // The card is only checked for presence; it is not passed to the binding.
            if (ViewBindings.findChildViewById<CardView>(view, R.id.card_discover) != null) {
                missingId = R.id.img_discover
                val imgDiscover = ViewBindings.findChildViewById<TestImageView>(view, R.id.img_discover)
                if (imgDiscover != null) {
                    missingId = R.id.tv_title
                    val tvTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                    if (tvTitle != null) {
                        // The root cast requires item_history's top view to be a ConstraintLayout.
                        val binding = ItemHistoryBinding(view as ConstraintLayout, btnRemoveItem, imgDiscover, tvTitle, 7)
                        return HistoryViewHolder(binding)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        // The message names the first missing child in check order, for example the tv_title id
        // when only the title is absent.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

}
