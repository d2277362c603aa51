/*
 * Click handler bound to one plan type. It sets both plan tiles' selected state from that type
 * alone, so repeated clicks change nothing.
 */
package app.subscribe

import android.view.View
import app.binding.FragmentSubscribeBinding

/**
 * Plan toggles of the paywall: type 2 selects the weekly option, any other type the yearly one;
 * the other option is deselected, so exactly one stays selected.
 */
class TabSelectListener(
    private val binding: FragmentSubscribeBinding,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val weekly = type == 2
        binding.weeklyPrice.isSelected = weekly
        binding.yearlyPrice.isSelected = !weekly
    }
}
