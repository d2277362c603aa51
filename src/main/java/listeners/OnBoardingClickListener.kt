/*
 * One click listener type serves three views of the first-prompt screen, chosen by kind. All three
 * work on the prompt field from the fragment's binding. Continue hands off to generateViewModel:
 * checkShowOnBoarding starts the device lookup and clickGenerate is set alongside it.
 */
package listeners

import android.provider.Settings
import android.view.View
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.onboarding.generate_onboard.OnBoardingSecondFragment

/**
 * Clicks of the first-prompt screen. 0: random inspiration fills the prompt with a sample one;
 * 1: a tap outside the prompt drops focus and the keyboard; 2: Continue, which needs a prompt
 * (empty: the empty-prompt toast, nothing else), then asks whether this device already went
 * through onboarding and records the click; the screen's navigation observer takes it from there.
 */
class OnBoardingClickListener(
    private val fragment: OnBoardingSecondFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val edtGenerate = fragment.binding.layoutInput.edtGenerate
        when (kind) {
            0 -> {
                // The cursor moves to the end of the new prompt so typing continues after it.
                edtGenerate.setText(AppUtils.randomPrompt())
                edtGenerate.setSelection(edtGenerate.length())
            }

            1 -> {
                AppUtils.hideKeyboard(fragment)
                edtGenerate.clearFocus()
            }

            else -> {
                // Without a context there is no toast and no ANDROID_ID lookup, so a detached
                // fragment ignores the click.
                val context = fragment.context ?: return
                if (edtGenerate.text.toString().isEmpty()) {
                    AppUtils.showMessageToast(context)
                    return
                }
                AppUtils.hideKeyboard(fragment)
                edtGenerate.clearFocus()
                fragment.showLoading()
                val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                fragment.generateViewModel.checkShowOnBoarding(androidId)
                // .value rather than postValue sets clickGenerate immediately on the main thread,
                // where clicks arrive.
                fragment.generateViewModel.clickGenerate.value = true
            }
        }
    }
}
