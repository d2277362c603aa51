/*
 * Done and Go are treated alike. Returning true consumes them, and any other action returns false
 * so the editor handles it as usual.
 */
package textinput

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.onboarding.generate_onboard.OnBoardingSecondFragment

/**
 * The keyboard's done key on the first prompt: hides the keyboard and drops the focus.
 * [kind] 3 is this screen, the only kind.
 */
class EditorActionListener(
    private val fragment: OnBoardingSecondFragment,
    private val kind: Int
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            AppUtils.hideKeyboard(fragment)
            v?.clearFocus()
            return true
        }
        return false
    }
}
