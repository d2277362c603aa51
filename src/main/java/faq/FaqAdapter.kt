/*
 * Binds a list of FaqData into expandable rows, where each row shows a title, and its content and
 * show/hide icon follow the item's isShowContent flag. The view holder wraps a ThreeViewBinding
 * built by looking up three child views in item_faqs. Clicks on the icon or on the whole row go to
 * a FaqClickListener that gets the item, the adapter and the position.
 */
package faq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import app.network.ThreeViewBinding

import com.caltabex.aiartgenerator.R

class FaqAdapter(val items: ArrayList<FaqData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only FaqViewHolder instances come from onCreateViewHolder, so this cast holds.
        val faqHolder = holder as FaqViewHolder
        val itemFaq = items[position]
        with(faqHolder.binding) {
            (delegate as TextView).text = itemFaq.title
            (this.holder as TextView).text = itemFaq.content
            (this.holder as TextView).visibility = if (itemFaq.isShowContent) View.VISIBLE else View.GONE
            (store as ImageView).apply {
                setImageResource(if (itemFaq.isShowContent) R.drawable.ic_hide else R.drawable.ic_union)
                // The last argument marks an icon click (0) apart from a row click (1).
                setOnClickListener(FaqClickListener(itemFaq, this@FaqAdapter, position, 0))
            }
        }
        faqHolder.itemView.setOnClickListener(FaqClickListener(itemFaq, this@FaqAdapter, position, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_faqs, parent, false)
        // Tracks the id of the view being looked up, for the error message
        var missingId = R.id.btn_show_hide
        val btnShowHide = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_show_hide)
        if (btnShowHide != null) {
            missingId = R.id.tv_content
            val tvContent = ViewBindings.findChildViewById<TextView>(view, R.id.tv_content)
            if (tvContent != null) {
                missingId = R.id.tv_title
                val tvTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                if (tvTitle != null) {
                    val binding = ThreeViewBinding(view as LinearLayout, btnShowHide, tvContent, tvTitle, 6)
                    return FaqViewHolder(binding)
                }
            }
        }
        // Reports the first lookup that failed; for example, if the button is found but tv_content
        // is not, the message names tv_content.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
