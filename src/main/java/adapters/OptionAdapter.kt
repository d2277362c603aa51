/*
 * Shows a list of StylesData as text chips and reports taps on them. Assigning items replaces the
 * whole list and redraws every row. Each bind sets the chip's text to the item's name and installs
 * a fresh click listener that passes that same item to callback. The listener reads callback at
 * tap time, so a callback set after binding still receives taps, and a null callback makes taps do
 * nothing.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.StylesData

/**
 * Chips of the typing screen's artist and style lists (item_option). A tap passes the item's
 * StylesData to [callback], which adds its name to the prompt.
 */
class OptionAdapter : RecyclerView.Adapter<OptionAdapter.OptionViewHolder>() {
    var items: List<StylesData> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var callback: ((Any?) -> Unit)? = null

    class OptionViewHolder(val label: TextView) : RecyclerView.ViewHolder(label)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_option, parent, false)
        return OptionViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val item = items[position]
        holder.label.text = item.name
        holder.label.setOnClickListener { callback?.invoke(item) }
    }

    override fun getItemCount(): Int = items.size
}
