package app.advanced

import app.collections.FragmentUtils
import app.core.Done
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment
import v4.OneArgAction

/**
 * Kind 0 handles a status code, kind 1 syncs on retry, and any other kind resumes generation.
 */
class AdvancedResultCallback(
    private val fragment: AdvancedFragment,
    private val retry: Boolean,
    private val kind: Int
) : OneArgAction {

    /**
     * Shortcut that always builds kind 1.
     */
    constructor(retry: Boolean, fragment: AdvancedFragment) : this(
        fragment,
        retry,
        1
    )

    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val statusCode = value as Int
                // 403 shows access denied. Any other code chains a kind 2 callback that resumes
                // generation.
                if (statusCode == 403) {
                    FragmentUtils.showAccessDenied(fragment)
                } else {
                    com.bumptech.glide.d_2.d(
                        fragment,
                        AdvancedResultCallback(fragment, retry, 2)
                    )
                }
            }

            1 -> {
                if (retry) {
                    // Without retry, nothing happens.
                    AppUtils.syncOnboardingData(fragment)
                }
            }

            else -> AdvancedFragment.continueGeneration(fragment, retry, 1)
        }
        return Done.INSTANCE
    }
}
