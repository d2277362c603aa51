/*
 * Handles the two buttons of a ConfirmFeedbackPopup. Action 0 only closes the popup; any other
 * action closes it and opens an email chooser addressed to the popup's email.
 */
package feedback

import android.content.Intent
import android.net.Uri
import android.view.View

import com.caltabex.feedbackpopup.ConfirmFeedbackPopup

import com.caltabex.aiartgenerator.R

class EmailFeedbackListener(private val popup: ConfirmFeedbackPopup, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> popup.dismiss()
            else -> {
                popup.dismiss()
                val email = popup.email
                popup.apply {
                    // The subject is the app name, percent-encoded for the mailto URI, and the
                    // body is empty.
                    val uriText = "mailto:${email}?subject=${Uri.encode(getString(R.string.app_name))}&body=${Uri.encode("")}"
                    val emailIntent: Intent = Intent(Intent.ACTION_SENDTO).apply {
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        putExtra(Intent.EXTRA_TEXT, "")

                        val selectorIntent = Intent(Intent.ACTION_SENDTO)
                        selectorIntent.setData(Uri.parse(uriText))
                        // The selector limits the chooser to apps that handle the mailto URI,
                        // while the extras prefill the message.
                        selector = selectorIntent
                    }
                    startActivity(Intent.createChooser(emailIntent, "Send email"))
                }
            }
        }
    }
}
