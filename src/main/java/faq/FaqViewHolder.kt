package faq

import androidx.recyclerview.widget.RecyclerView
import app.network.ThreeViewBinding

/** Row of the FAQ list (item_faqs): store = show/hide icon, holder = answer, delegate = question. */
class FaqViewHolder(val binding: ThreeViewBinding) : RecyclerView.ViewHolder(binding.root)
