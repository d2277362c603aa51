/*
 * Flips the item's isShowContent flag and has the adapter rebind only that position, so a second
 * tap restores the first state.
 */
package faq

import android.view.View

/**
 * Tap on an FAQ row (kind 1) or on its show/hide icon (kind 0): the answer opens or closes and the
 * row is drawn again.
 */
class FaqClickListener(
    private val item: FaqData,
    private val adapter: FaqAdapter,
    private val position: Int,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        item.isShowContent = !item.isShowContent
        adapter.notifyItemChanged(position)
    }
}
