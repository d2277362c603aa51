package app.ui.typetheme

import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.generate.type_with_theme.TypeThemeFragment

class TypeThemeDialogCallback(
    private val fragment: TypeThemeFragment,
    private val reload: Boolean,
    private val actionId: Int,
) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        when (actionId) {
            // p must be an Int. A 403 goes to the forbidden handler; other codes pass showRetryDialog a callback
            // with actionId 2, which starts generation.
            0 -> when (p as Int) {
                403 -> AppUtils.showForbiddenDialog(fragment)
                else -> AppUtils.showRetryDialog(fragment) {
                    TypeThemeDialogCallback(
                        fragment,
                        reload,
                        2
                    ).invoke(null)
                }
            }

            1 -> {
                // Clears both the visible prompt and the stored prompt so they stay in step.
                fragment.binding.promptInput.setText("")
                fragment.generateData.prompt = ""
                if (reload) AppUtils.syncOnboardingData(fragment)
            }

            else -> {
                fragment.startGeneration(isCreateFal = reload)
            }
        }
    }
}
