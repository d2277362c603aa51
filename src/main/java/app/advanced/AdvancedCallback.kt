/*
 * A single callback type whose kind selects one of four responses on AdvancedFragment. Kind 0
 * reacts to a pair of flags by showing the credits popup or continuing generation. Kinds 1 and 2
 * close the negative-prompt and seed editors. Kind 3 continues generation after a purchase, and
 * any other kind hides the bottom bar. The incoming value is cast to the type each kind expects,
 * so a value of another type throws ClassCastException.
 */
package app.advanced

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId

/**
 * Kind picks the behaviour, value is cast per kind, and every branch returns Unit.
 */
class AdvancedCallback(
    private val fragment: AdvancedFragment,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val pair = value as Pair<*, *>
                if (fragment.isReady) {
                    // The credits popup is shown only when both flags are false. Its two actions
                    // are AdvancedFragmentAction kind 4, which continues generation, and kind 5,
                    // which opens the subscribe sheet.
                    if (!(pair.first as Boolean) && !(pair.second as Boolean)) {
                        AppUtils.showCreditsPopup(
                            fragment,
                            AdvancedFragmentAction(fragment, 4),
                            AdvancedFragmentAction(fragment, 5)
                        )
                    } else {
                        with(AdvancedFragment) { fragment.continueGeneration() }
                    }
                    // Resetting isReady means later pairs are ignored until the default branch of
                    // AdvancedFragmentAction sets it again on HAVE_RETRY.
                    fragment.isReady = false
                }
            }

            1,
            2 -> fragment.binding.run {
                frameContainer.visibility = View.GONE
                (layoutNegative.container as ConstraintLayout).visibility = View.GONE
                (layoutSeed.container as ConstraintLayout).visibility = View.GONE
                AppUtils.hideKeyboard(fragment)
            }

            3 -> {
                val purchased = value as Boolean
                if (purchased) {
                    with(AdvancedFragment) { fragment.continueGeneration() }
                }
            }

            else -> {
                // The cast only checks the value's type; the status itself is not used.
                value as StatusAndroidId
                fragment.hideBottomBar()
            }
        }
        return Unit
    }
}
