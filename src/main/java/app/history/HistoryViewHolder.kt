package app.history

import androidx.recyclerview.widget.RecyclerView
import app.network.ThreeViewBinding

/** Row of the "Your Arts" grid (R.layout.item_history). */
class HistoryViewHolder(val binding: ThreeViewBinding) : RecyclerView.ViewHolder(binding.root)
