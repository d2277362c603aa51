package app.generate

import android.view.View
import com.caltabex.aiartgenerator.ui.dialog.faqs.FAQsDialog
import com.caltabex.feedbackpopup.ConfirmRatePopup

/**
 * Close button of the FAQ sheet (kind 1) and Rate button of the rating popup (kind 2): Rate asks
 * Play for an in-app review (ListenerAdapter launches it once the request completes), tells the
 * preview (rateHelper) and closes the popup.
 */
class ConfirmRateClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> (target as FAQsDialog).dismiss()
            else -> {
                val popup = target as ConfirmRatePopup
                @Suppress("UNCHECKED_CAST")
                popup.reviewManager?.requestReviewFlow()
                    ?.addOnCompleteListener(ListenerAdapter(popup, 2) as com.google.android.gms.tasks.OnCompleteListener<com.google.android.play.core.review.ReviewInfo>)
                popup.rateHelper?.invoke(null)
                popup.dismiss()
            }
        }
    }
}
