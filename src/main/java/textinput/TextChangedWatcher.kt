/*
 * Dims the onboarding prompt screen's Continue button to half opacity whenever the prompt text is
 * empty, and restores full opacity otherwise, reacting only after each edit.
 */
package textinput

import android.text.Editable
import android.text.TextWatcher
import com.caltabex.aiartgenerator.ui.onboarding.generate_onboard.OnBoardingSecondFragment

/**
 * The first prompt's text: Continue is shown dimmed while the prompt is empty ([kind] 2 is this
 * screen, the only kind). Continue stays clickable; its listener shows the empty-prompt warning.
 */
class TextChangedWatcher(
    private val fragment: OnBoardingSecondFragment,
    private val kind: Int
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Edits can arrive after the fragment's view is gone, when the binding is not usable, so
        // the update is skipped.
        if (fragment.view == null) return
        fragment.binding.btnContinue.alpha = if (s.isNullOrEmpty()) 0.5f else 1f
    }
}
