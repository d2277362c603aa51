/*
 * The same horizontal inset is added on both sides of every page. The dimension is read once at
 * construction and truncated to whole pixels by toInt.
 */
package pager

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.caltabex.aiartgenerator.R

/**
 * Keeps each carousel page inside a horizontal margin
 * (R.dimen.viewpager_current_item_horizontal_margin) on both sides.
 */
class SpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val horizontalMarginPx =
        context.resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = horizontalMarginPx
        outRect.left = horizontalMarginPx
    }
}
