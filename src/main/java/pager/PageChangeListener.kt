/*
 * fragment.discoverItems is read on each selection rather than kept as a copy.
 */
package pager

import androidx.viewpager2.widget.ViewPager2
import com.caltabex.aiartgenerator.ui.onboarding.first.OnBoardingFirstFragment

/**
 * Shows the short prompt of the page now in the centre (the wrap-around at the ends is
 * PageScrollListener's).
 */
class PageChangeListener(private val fragment: OnBoardingFirstFragment) :
    ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        val items = fragment.discoverItems
        // A position outside the list leaves the previous text in place.
        if (position in items.indices) {
            fragment.binding.tvPreview.text = items[position].shortPrompt
        }
    }
}
