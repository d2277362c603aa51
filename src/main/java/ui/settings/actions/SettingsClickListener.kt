/*
 * Handles the settings sheet's plain buttons by case id: it closes the sheet, sends a share intent
 * through a chooser, or shows the feedback popup on the sheet's parent fragment manager.
 */
package ui.settings.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsDialog
import com.caltabex.feedbackpopup.ConfirmFeedbackPopup

/**
 * Plain buttons of the settings sheet: 0 close, 1 share the app (share sheet with the store
 * link), 2 feedback (the e-mail feedback form).
 */
class SettingsClickListener(private val dialog: SettingsDialog, private val caseId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (caseId) {
            0 -> dialog.dismiss()
            1 -> {
                val context = dialog.requireContext()
                // The store link is the details page for this app's own package name, so it
                // follows whichever package is installed.
                val link = "https://play.google.com/store/apps/details?id=" + context.packageName
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                    // The message string takes the app name and the link as its two format
                    // arguments, in that order.
                    putExtra(
                        Intent.EXTRA_TEXT,
                        context.getString(R.string.txt_share_app_message, context.getString(R.string.app_name), link)
                    )
                }
                // The chooser is started from the dialog fragment. When no activity can take it, a
                // short toast is shown instead of the exception escaping.
                try {
                    dialog.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, R.string.txt_no_browser, Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // Any case id other than 0 and 1 opens the feedback popup, which is given the
                // feedback address.
                ConfirmFeedbackPopup(FEEDBACK_EMAIL).show(
                    dialog.parentFragmentManager,
                    ConfirmFeedbackPopup::class.simpleName
                )
            }
        }
    }

    companion object {
        /** Address of the feedback e-mail (the same one the preview's rating popup uses). */
        const val FEEDBACK_EMAIL = "support@studio.example"
    }
}
