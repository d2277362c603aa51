package app.ui.select

import app.collections.FragmentUtils
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.ai_filter.select_theme.AISelectThemeFragment

class SelectThemeCallback(
    private val fragment: AISelectThemeFragment,
    private val reload: Boolean,
    private val actionId: Int,
) : (Any?) -> Unit {

    /**
     * This form fixes actionId to 1 and takes reload first.
     */
    constructor(reload: Boolean, fragment: AISelectThemeFragment) : this(fragment, reload, 1)

    override fun invoke(p: Any?) {
        when (actionId) {
            // p must be an Int here, or the cast throws. A 403 goes to the forbidden handler; any
            // other code passes d a callback with actionId 2.
            0 -> when (p as Int) {
                403 -> FragmentUtils.handleForbidden(fragment)
                else -> com.bumptech.glide.d_2.d(
                    fragment,
                    SelectThemeCallback(
                        fragment,
                        reload,
                        2
                    )
                )
            }

            1 -> {
                if (reload) AppUtils.syncOnboardingData(fragment)
            }

            else -> AISelectThemeFragment.showResult(fragment, reload, 1)
        }
    }
}
