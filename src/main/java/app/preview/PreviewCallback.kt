/*
 * Handles one value passed to a one-argument callback by running a step on PreviewDiscoverFragment
 * chosen by action. flag is carried as the isAutoSave choice for generation, or as the condition
 * for syncing onboarding data. Actions 0 and 2 read the value as an Int error code. For any code
 * other than 403 they build a retry that calls a new PreviewCallback with action 4 or 6.
 */
package app.preview

import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment

class PreviewCallback(
    val fragment: PreviewDiscoverFragment,
    val flag: Boolean,
    val action: Int,
) : (Any?) -> Unit {

    /**
     * Takes the same fields with fragment and flag swapped in the argument list.
     */
    constructor(
        flag: Boolean,
        fragment: PreviewDiscoverFragment,
        action: Int,
    ) : this(fragment, flag, action)

    override fun invoke(value: Any?) {
        when (action) {
            0 -> {
                // value must be an Int here; null or any other type makes the cast throw.
                val errorState = value as Int
                with(fragment) {
                    // 403 shows the forbidden dialog; other codes the retry dialog, chaining action
                    // 4, which generates again.
                    if (errorState == 403) {
                        AppUtils.showForbiddenDialog(this)
                    } else {
                        AppUtils.showRetryDialog(this) { PreviewCallback(this, flag, 4)(null) }
                    }
                }
            }

            // Actions 1, 3 and 5 each ignore value and sync onboarding data only when flag is
            // true.
            1 -> {
                if (flag) {
                    AppUtils.syncOnboardingData(fragment)
                }
            }

            2 -> {
                val errorState = value as Int
                with(fragment) {
                    if (errorState == 403) {
                        AppUtils.showForbiddenDialog(this)
                    } else {
                        // Action 6 has no branch of its own, so the retry falls to else and calls
                        // regenerateFromResult with the same flag.
                        AppUtils.showRetryDialog(this) { PreviewCallback(this, flag, 6)(null) }
                    }
                }
            }

            3 -> {
                if (flag) {
                    AppUtils.syncOnboardingData(fragment)
                }
            }

            4 -> {
                fragment.generateFromDiscover(isAutoSave = flag)
            }

            5 -> {
                if (flag) {
                    AppUtils.syncOnboardingData(fragment)
                }
            }

            else -> {
                fragment.regenerateFromResult(isAutoSave = flag)
            }
        }
    }
}
