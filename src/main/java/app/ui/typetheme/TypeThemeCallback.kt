/*
 * Handles results for the type-with-theme fragment by actionId: hiding the bottom bar, clearing
 * prompt focus, generating after a purchase, or deciding a waiting Generate.
 */
package app.ui.typetheme

import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.generate.type_with_theme.TypeThemeFragment

class TypeThemeCallback(
    private val fragment: TypeThemeFragment,
    private val actionId: Int,
) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        when (actionId) {
            0 -> fragment.hideBottomBar()

            1 -> fragment.binding.promptInput.clearFocus()

            2 -> if (p as Boolean) fragment.startGeneration()

            else -> (p as Pair<*, *>).run {
                // True in either slot of the pair generates. Otherwise the credits popup offers
                // generate and subscribe actions, and isPending is cleared either way.
                if (!fragment.isPending) return@run
                if (first == true || second == true) {
                    fragment.startGeneration()
                } else {
                    AppUtils.showCreditsPopup(
                        fragment,
                        TypeThemeAction(fragment, 1),
                        TypeThemeAction(fragment, 2)
                    )
                }
                fragment.isPending = false
            }
        }
    }
}
