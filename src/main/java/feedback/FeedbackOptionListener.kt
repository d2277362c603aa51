/*
 * Routes feedback choices: actions 0 and 1 both call showConfirmFeedback, and any other action
 * opens a ConfirmRatePopup with the popup's activity, review manager and callback.
 */
package feedback

import android.view.View

import com.caltabex.feedbackpopup.ConfirmFeedbackPopup
import com.caltabex.feedbackpopup.ConfirmRatePopup
import com.caltabex.feedbackpopup.FeedbackPopup

class FeedbackOptionListener(private val popup: FeedbackPopup, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> popup.apply {
                showConfirmFeedback()
            }
            1 -> popup.apply {
                showConfirmFeedback()
            }
            else -> popup.apply {
                // The rate popup is shown through this popup's parent fragment manager before this
                // popup is dismissed.
                ConfirmRatePopup(activity, reviewManager, feedbackCallback).show(parentFragmentManager, ConfirmFeedbackPopup::class.simpleName)
                dismiss()
            }
        }
    }
}
