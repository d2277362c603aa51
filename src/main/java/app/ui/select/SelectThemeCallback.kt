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

    /**
     * Observer form (actionId 10 + kind): 0 purchase result of the subscribe sheet, 1 picked image
     * Uri, 2 pair (status, pending purchase) after Generate's re-query, 3 product details.
     */
    constructor(fragment: AISelectThemeFragment, kind: Int) : this(fragment, false, 10 + kind)

    override fun invoke(p: Any?) {
        when (actionId) {
            // p must be an Int here, or the cast throws. A 403 goes to the forbidden handler; any
            // other code passes showRetryDialog a callback with actionId 2.
            0 -> when (p as Int) {
                403 -> FragmentUtils.handleForbidden(fragment)
                else -> AppUtils.showRetryDialog(fragment) {
                    SelectThemeCallback(
                        fragment,
                        reload,
                        2
                    ).invoke(null)
                }
            }

            1 -> {
                if (reload) AppUtils.syncOnboardingData(fragment)
            }

            // Purchase made in the subscribe sheet: generate.
            10 -> if (p == true) fragment.showResult()

            // A photo was picked.
            11 -> (p as? String)?.let { fragment.setImage(it) }

            // Answer to Generate's re-query: a subscriber generates, anyone else gets the sheet.
            12 -> {
                if (!fragment.isImageSelected) return
                fragment.isImageSelected = false
                val pair = p as? Pair<*, *> ?: return
                if (pair.first == true || pair.second == true) fragment.showResult()
                else SelectThemeAction(fragment, 1).invoke()
            }

            // Product details arrived (billing connected): a waiting Generate re-queries purchases.
            13 -> if (fragment.isImageSelected && p != null) fragment.themeViewModel.endBillingConnection()

            else -> fragment.showResult(regenerate = reload)
        }
    }
}
