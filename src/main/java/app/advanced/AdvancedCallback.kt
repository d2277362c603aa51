package app.advanced

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.Done
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import v4.OneArgAction

/**
 * Kind picks the behaviour, value is cast per kind, and every branch returns Done.INSTANCE.
 */
class AdvancedCallback(
    private val fragment: AdvancedFragment,
    private val kind: Int
) : OneArgAction {

    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val pair = value as Pair<*, *>
                if (fragment.isReady) {
                    // The credits popup appears only when both flags of the pair are false. Any
                    // true flag resumes generation directly.
                    if (!(pair.first as Boolean) && !(pair.second as Boolean)) {
                        AppUtils.showCreditsPopup(
                            fragment,
                            AdvancedFragmentAction(fragment, 4),
                            AdvancedFragmentAction(fragment, 5)
                        )
                    } else {
                        AdvancedFragment.continueGeneration(fragment, false, 7)
                    }
                    // Cleared after handling, so later results are ignored until isReady is set
                    // again.
                    fragment.isReady = false
                }
            }

            // Value is ignored. Both kinds close the editor overlay and the keyboard.
            1,
            2 -> fragment.binding.run {
                frameContainer.visibility = View.GONE
                (ownerHolder.container as ConstraintLayout).visibility = View.GONE
                (stateHolder.container as ConstraintLayout).visibility = View.GONE
                AppUtils.hideKeyboard(fragment)
            }

            3 -> {
                val purchased = value as Boolean
                // A false result leaves the screen unchanged.
                if (purchased) {
                    AdvancedFragment.continueGeneration(fragment, false, 7)
                }
            }

            else -> {
                value as StatusAndroidId
                fragment.hideBottomBar()
            }
        }
        return Done.INSTANCE
    }
}
