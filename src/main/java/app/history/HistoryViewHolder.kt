package app.history

import androidx.recyclerview.widget.RecyclerView
import app.network.NetworkHolder

/** Row of the "Your Arts" grid (R.layout.item_history). */
class HistoryViewHolder(val binding: NetworkHolder) : RecyclerView.ViewHolder(binding.root)
