/*
 * Switches HomeFragment's pager and tab highlight together. iconViews is indexed by tab position,
 * each entry holding one tab's views. For example, index 1 of three tabs selects the views of tab
 * 1 and clears those of tabs 0 and 2.
 */
package click

import android.view.View
import com.caltabex.aiartgenerator.ui.home.HomeFragment

/**
 * A Home tab button: shows page [index] (no animation) and marks the icon and label of that tab
 * selected, all the others not. [kind] 2 is the Home tab bar; it is the only kind.
 */
class ClickAction(
    private val fragment: HomeFragment,
    private val index: Int,
    private val iconViews: List<List<View>>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        fragment.binding.viewPager.setCurrentItem(index, false)
        iconViews.forEachIndexed { position, views ->
            for (view in views) {
                view.isSelected = position == index
            }
        }
    }
}
