/*
 * Visible positions are checked on each scroll step, and the jump uses scrollToPosition, which
 * does not animate.
 */
package pager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Endless carousel: the list carries a copy of its last item in front and of its first item at
 * the end. Scrolling onto either copy jumps to the real item it copies.
 */
class PageScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val itemCount: Int
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // With fewer than three items there is no real item between the two copies to jump to.
        if (itemCount < 3) return
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        // Take 5 items with copies at 0 and 4. Reaching 4 while moving right jumps to 1, the real
        // first item. Reaching 0 while moving left jumps to 3, the real last item.
        if (firstVisible == itemCount - 1 && dx > 0) {
            recyclerView.scrollToPosition(1)
        } else if (lastVisible == 0 && dx < 0) {
            recyclerView.scrollToPosition(itemCount - 2)
        }
    }
}
