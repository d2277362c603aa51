/*
 * Shows a list of RatioData as rows inflated from item_ratio, each with an image and a label.
 * onCreateViewHolder checks that both child views exist and wraps them in a binding.
 * onBindViewHolder copies an item's name, image and selected flag into that binding. A row click
 * stores its position in selectedIndex and passes the item to selectionHandler, which the caller
 * sets.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ItemResultEditorBinding
import app.advanced.PopupSelectCallback
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.RatioData

class RatioAdapter(
    listRatioData: ArrayList<RatioData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the same list object the caller passed, so changes made to that list appear after a
     * refresh; getItemCount reads its size.
     */
    val ratioList: List<RatioData> = listRatioData
    /**
     * Written only by row clicks; binding reads each item's own isSelected flag instead of this
     * index.
     */
    var selectedIndex = 0
    var selectionHandler: PopupSelectCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_ratio, parent, false
        )
        // A missing child view throws a NullPointerException naming the resource ID, so a layout
        // mismatch fails when the row is created rather than later during binding.
        val imgRatio = ViewBindings.findChildViewById<ImageView>(view, R.id.img_ratio)
        if (imgRatio != null) {
            val tvRatio = ViewBindings.findChildViewById<TextView>(view, R.id.tv_ratio)
            if (tvRatio != null) {
                return RatioViewHolder(
                    ItemResultEditorBinding(
                        view as ConstraintLayout,
                        15,
                        imgRatio,
                        tvRatio
                    )
                )

            } else {
                throw NullPointerException(
                    "Missing required view with ID: " + (
                        view.resources.getResourceName(
                            R.id.tv_ratio
                        )
                    )
                )
            }

        } else {
            throw NullPointerException(
                "Missing required view with ID: " + (
                    view.resources.getResourceName(
                        R.id.img_ratio
                    )
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder either returns a RatioViewHolder or throws.
        val viewHolder = holder as RatioViewHolder
        val ratio = ratioList[position]
        viewHolder.binding.tvRatio.isSelected = ratio.isSelected
        viewHolder.binding.imgRatio.isSelected = ratio.isSelected
        viewHolder.binding.tvRatio.text = ratio.name
        viewHolder.binding.imgRatio.setImageResource(ratio.imageId)

        // Wider-than-tall ratios, such as 16 by 9, align to the end; ratios like 9 by 16 or 1 by 1
        // are centred.
        viewHolder.binding.imgRatio.scaleType =
            if (ratio.ratioWidth > ratio.ratioHeight) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_CENTER
        viewHolder.itemView.setOnClickListener {
            selectedIndex = position
            selectionHandler?.invoke(ratio)
        }
    }

    override fun getItemCount(): Int {
        return ratioList.size
    }
}
