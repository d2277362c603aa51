/*
 * Switches AdvanceTypingFragment among three input modes chosen by kind: typing with the keyboard
 * (kind 0) or one of two tab lists (kind 1 shows the first list, any other value the second). Each
 * mode resets the keyboard layout adjustment, sets the visibility of tabContent and both lists,
 * marks the tab through updateTabSelection, and ends with scheduleLayoutRefresh after the views
 * change.
 */
package advance.typing.listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.binding.AdvanceTypingBinding
import app.listeners.KeyboardLayoutHelper
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment

class TypingVisibilityAction(
    val fragment: AdvanceTypingFragment,
    val binding: AdvanceTypingBinding,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
    0 -> {
        // animateEnter is set true only in this mode; both tab modes set it false.
        fragment.animateEnter = true
        KeyboardLayoutHelper.applyAdjustment(fragment.activity, 0L)
        binding.tabContent.visibility = View.GONE
        binding.firstTabList.visibility = View.GONE
        binding.secondTabList.visibility = View.GONE
        fragment.updateTabSelection(0)
        fragment.binding.promptInput.apply {
            // Focus is requested before showSoftInput, since the input method manager shows the
            // keyboard for the focused view.
            requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(this, 0)
        }
        fragment.scheduleLayoutRefresh()
    }
    1 -> {
        KeyboardLayoutHelper.applyAdjustment(fragment.activity, 0L)
        fragment.animateEnter = false
        binding.tabContent.visibility = View.VISIBLE
        binding.firstTabList.visibility = View.VISIBLE
        binding.secondTabList.visibility = View.GONE
        fragment.updateTabSelection(1)
        AppUtils.hideKeyboard(fragment)
        fragment.scheduleLayoutRefresh()
    }
    else -> {
        KeyboardLayoutHelper.applyAdjustment(fragment.activity, 0L)
        fragment.animateEnter = false
        binding.tabContent.visibility = View.VISIBLE
        binding.firstTabList.visibility = View.GONE
        binding.secondTabList.visibility = View.VISIBLE
        fragment.updateTabSelection(2)
        AppUtils.hideKeyboard(fragment)
        fragment.scheduleLayoutRefresh()
    }
}
    }
}
