package faq

import androidx.recyclerview.widget.RecyclerView
import app.network.NetworkHolder

/** Row of the FAQ list (item_faqs): store = show/hide icon, holder = answer, delegate = question. */
class FaqViewHolder(val networkHolder: NetworkHolder) : RecyclerView.ViewHolder(networkHolder.root)
