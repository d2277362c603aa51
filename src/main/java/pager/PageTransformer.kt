/*
 * position is the page's offset from the centre in pages: 0 in the middle, -1 to the left, 1 to
 * the right.
 */
package pager

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Moves the pages beside the current one towards the centre by [offsetPx] per page, so their
 * edges show on both sides; they are also drawn a little smaller.
 */
class PageTransformer(private val offsetPx: Float) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = -offsetPx * position
        // Scale falls linearly to 0.85 at one page away and stays there beyond; 0.5 gives 0.925.
        val scale = 1f - 0.15f * kotlin.math.abs(position).coerceAtMost(1f)
        page.scaleY = scale
    }
}
