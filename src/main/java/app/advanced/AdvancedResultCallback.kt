/*
 * A result callback for AdvancedFragment whose kind chooses the response. Kind 0 takes an Int
 * status code, showing the forbidden dialog for 403 and otherwise a retry dialog. Kind 1 syncs
 * onboarding data when retry is set, and other kinds continue generation with isClose equal to
 * retry.
 */
package app.advanced

import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment

class AdvancedResultCallback(
    private val fragment: AdvancedFragment,
    private val retry: Boolean,
    private val kind: Int
) : (Any?) -> Unit {

    constructor(retry: Boolean, fragment: AdvancedFragment) : this(
        fragment,
        retry,
        1
    )

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val statusCode = value as Int
                if (statusCode == 403) {
                    AppUtils.showForbiddenDialog(fragment)
                } else {
                    AppUtils.showRetryDialog(fragment) {
                        // The retry action rebuilds this callback as kind 2, so it reaches
                        // continueGeneration with the same retry flag.
                        AdvancedResultCallback(fragment, retry, 2).invoke(null)
                    }
                }
            }

            1 -> {
                if (retry) {
                    AppUtils.syncOnboardingData(fragment)
                }
            }

            else -> with(AdvancedFragment) { fragment.continueGeneration(isClose = retry) }
        }
        return Unit
    }
}
