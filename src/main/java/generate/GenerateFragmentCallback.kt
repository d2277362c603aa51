/*
 * Both callback roles take the same fragment. Kind 0 reads its argument as a status code, and any
 * other kind ignores the argument. The retry path calls GenerateFragment.openResult again with the
 * same withCredit flag, so a generation that was paid with a credit stays paid when retried.
 */
package generate

import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment

/**
 * Outcome of a generation started from the Generate tab. Built with (fragment, withCredit, 0) it
 * is the error handler (onProcessStart): 403 shows the forbidden dialog, any other code the
 * error dialog whose "try again" generates again. Built with (withCredit, fragment) it is the
 * success handler (onProcessEnd): the prompt box is cleared and, when a credit paid for this
 * generation, the credits are written back to the onboarding document.
 */
class GenerateFragmentCallback(
    private val fragment: GenerateFragment,
    private val withCredit: Boolean,
    private val kind: Int
) : (Any?) -> Unit {

    constructor(withCredit: Boolean, fragment: GenerateFragment) : this(fragment, withCredit, 1)

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // p1 is compared by value, so only an Int 403 matches. Any other value, including
                // null or a non-Int, gets the retry dialog.
                if (p1 == 403) {
                    AppUtils.showForbiddenDialog(fragment)
                } else {
                    AppUtils.showRetryDialog(fragment) {
                        GenerateFragment.openResult(fragment, withCredit, 0)
                    }
                }
            }

            else -> {
                // Once the fragment's view is gone this is skipped, so a generation that ends
                // after the user left the tab never reaches the binding.
                if (fragment.view != null) {
                    fragment.binding.edtGenerate.text = ""
                }
                if (withCredit) {
                    AppUtils.syncOnboardingData(fragment)
                }
            }
        }
    }
}
