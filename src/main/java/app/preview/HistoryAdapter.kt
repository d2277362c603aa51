/*
 * Binds a list of ResultData to image rows and keeps one of them marked as selected.
 * onCreateViewHolder inflates item_history_generate and builds the binding by hand.
 * onBindViewHolder loads each row's PNG from app-private storage with Glide and copies the item's
 * isSelected flag onto the image and frame views. The selection lives in two places that
 * selectItem keeps in step: the isSelected flag on each item and the selectedId string, where an
 * empty string means nothing is selected. Row clicks go through ItemClickListener, which is handed
 * this adapter and the bound item.
 */
package app.preview

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ItemResultEditorBinding
import app.ui.list.ItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.debugview.TestImageView
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.ui.main.MainActivity
import java.io.File

class HistoryAdapter(
    listData: ArrayList<ResultData>
) : RecyclerView.Adapter<BindingHolder>() {

    /**
     * Refers to the same list object passed to the constructor, only typed read-only here;
     * selectItem still mutates isSelected on its elements.
     */
    val items: List<ResultData> = listData
    /**
     * Id of the last item passed to selectItem that was found in items; it stays empty until then,
     * and selectItem reads it to find which row to unmark.
     */
    var selectedId: String = ""
    var listener: PreviewDiscoverCallback? = null
    /** Opens the delete/report popup on a row: (row, more than one result in the strip). */
    var loadCallback: ((View, Boolean) -> Unit)? = null

    /**
     * Marks the matching item, unmarks the previous one, notifies both rows and returns the new
     * index, or -1. Example: with ids [a, b, c] and selectedId "a", selectItem(c) sets index 2,
     * clears index 0 and returns 2. An unknown id returns -1 and leaves every flag and selectedId
     * as they were. Selecting the current id again only rebinds its row.
     */
    fun selectItem(resultData: ResultData): Int {
        val selectedIndex =
            items.indexOfFirst { item -> item.id == resultData.id }
        if (selectedIndex == -1) {
            return selectedIndex
        }
        items[selectedIndex].isSelected = true
        notifyItemChanged(selectedIndex)
        if (selectedId.isNotEmpty() && selectedId != resultData.id) {
            val unSelectIndex =
                items.indexOfFirst { item ->
                    item.id == selectedId
                }
            // The old id may no longer be in items; then only the new row changes.
            if (unSelectIndex >= 0) {
                items[unSelectIndex].isSelected = false
                notifyItemChanged(unSelectIndex)
            }
        }

        selectedId = resultData.id
        return selectedIndex
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BindingHolder, position: Int) {
        val resultData = items[position]
        // getDir gives the app-private directory named after parentId and creates it if needed, so
        // each image is expected at that directory plus "<id>.png".
        val dir = ContextWrapper(holder.itemView.context.applicationContext).getDir(
            resultData.parentId,
            Context.MODE_PRIVATE
        )
        val file = File(dir, "${resultData.id}.png")
        val imgPhoto = holder.binding.imgPhoto as TestImageView
        with(holder.binding) {
            imgPhoto.isSelected = resultData.isSelected
            (layoutFrame as View).isSelected = resultData.isSelected
        }
        (holder.itemView.context as? MainActivity)?.crashlytics?.log("test_start_load_item_history")
        try {
            // Clearing first cancels any load still pending on this recycled view, so a late
            // result for an earlier row does not land in it.
            Glide.with(imgPhoto.context.applicationContext).clear(imgPhoto)
            // Decoding is capped at 256x256. The file's lastModified time is the cache signature,
            // so a file rewritten at the same path is loaded again rather than served from cache.
            Glide.with(imgPhoto.context.applicationContext)
                .asDrawable()
                .apply(RequestOptions().override(256, 256))
                .load(file)
                .signature(ObjectKey(file.lastModified()))
                .into(imgPhoto)
            (holder.itemView.context as? MainActivity)?.crashlytics?.log("test_end_loaded_item_history")
        } catch (e: Exception) {
            e.printStackTrace()
            (holder.itemView.context as? MainActivity)?.crashlytics?.log("test_error_load_item_history")
        }
        // A tap selects the row (and unselects the old one); a tap on the selected row opens the
        // delete/report popup.
        holder.itemView.setOnClickListener(ItemClickListener(this, resultData, holder, position, 4))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history_generate, parent, false)
        // The three required children are checked in order, and missingId always holds the one
        // being checked, so the exception names the first that is absent.
        var missingId = R.id.card_photo
        if (ViewBindings.findChildViewById<CardView>(view, R.id.card_photo) != null) {
            missingId = R.id.img_photo
            val imgPhoto = ViewBindings.findChildViewById<TestImageView>(view, R.id.img_photo)
            if (imgPhoto != null) {
                missingId = R.id.layout_frame
                val layoutFrame = ViewBindings.findChildViewById<View>(view, R.id.layout_frame)
                if (layoutFrame != null) {
                    // The root must be a ConstraintLayout, or this cast throws.
                    val binding = ItemResultEditorBinding(view as ConstraintLayout, 14, imgPhoto, layoutFrame)
                    return BindingHolder(binding)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
