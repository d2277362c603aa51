/*
 * Prompt focus is tied to the keyboard, the keyboard row and the gradient animation. Focus changes
 * from taps, the done key or a clear all keep these in step.
 */
package listeners

import android.view.View
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.onboarding.generate_onboard.OnBoardingSecondFragment

/**
 * While the prompt has focus the keyboard row (clear, done, paste) shows and the gradient around
 * the prompt box rests; without focus the row hides and the gradient runs again.
 */
class OnBoardingFocusChangeListener(private val fragment: OnBoardingSecondFragment) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Focus can change while the view is being torn down, so without a view the binding is not
        // touched.
        if (fragment.view == null) return
        fragment.binding.layoutKeyboard.root.visibility = if (hasFocus) View.VISIBLE else View.GONE
        OnBoardingSecondFragment.setAnimating(fragment, !hasFocus)
        if (hasFocus) {
            v?.let { AppUtils.showKeyboard(it) }
        } else {
            AppUtils.hideKeyboard(fragment)
        }
    }
}
