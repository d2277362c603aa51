/*
 * Runs one of several actions for a SubscribeFragment when called as a no-argument function,
 * choosing the action by the type set at construction. Type 0 dismisses the fragment. Type 1 logs
 * an event and starts a weekly or yearly purchase. Types 2 and 3 show the terms and privacy pages.
 * Type 4 opens the store's subscription management page. Any other type builds a sign-in dialog
 * whose email and password fields go to SignInClickListener.
 */
package app.subscribe

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import brarelor.callbacks.DismissListener
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment

/**
 * Any type outside 0 to 4, for example 7, shows the sign-in dialog.
 */
class SubscribeAction(val fragment: SubscribeFragment, val type: Int) :
    Function0<Any> {
    override fun invoke(): Any {
        when (type) {
            0 -> {
                fragment.dismiss()
            }

            1 -> {
                val activity = fragment.activity
                // The start event is logged only when the host activity is MainActivity; the
                // purchase starts in either case.
                val mainActivity = if (activity is MainActivity) activity else null
                mainActivity?.analytics?.logEvent("start_subscription", Bundle())

                // requireActivity throws if the fragment is detached. The plan is "weekly" only
                // when the weekly price view is selected, and "yearly" otherwise.
                fragment.viewModel.purchaseSubscription(
                    fragment.requireActivity(),
                    if (fragment.binding.weeklyPrice.isSelected) "weekly" else "yearly"
                )
            }

            2 -> {
                fragment.showWebPage(
                    "Terms of service",
                    "https://studio.example/terms"
                )
            }

            3 -> {
                fragment.showWebPage(
                    "Privacy policy",
                    "https://studio.example/policy"
                )
            }

            4 -> {
                try {
                    // Uses the generic VIEW action, so any installed app that handles the URI may
                    // open it.
                    fragment.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/account/subscriptions")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    // When no app can handle the intent, a short toast replaces the page and the
                    // stack trace is printed.
                    Toast.makeText(fragment.requireContext(), "Cant open the browser", Toast.LENGTH_SHORT)
                        .show()
                    e.printStackTrace()
                }
            }

            else -> {
                // If the fragment has no context, nothing is shown.
                fragment.context?.let { context ->
                    val alertDialog = AlertDialog.Builder(context)
                    alertDialog.setTitle(context.getString(R.string.txt_sign_in))
                    
                    val layout = LinearLayout(context)
                    layout.orientation = LinearLayout.VERTICAL
                    // Converts 16 dp to pixels. At a density of 2.0 this is 32 px, used for the
                    // layout padding and for the password label's top margin.
                    val padding = (16 * context.resources.displayMetrics.density).toInt()
                    layout.setPadding(padding, padding, padding, padding)

                    val emailLabel = TextView(context)
                    emailLabel.text = fragment.getString(R.string.txt_email)
                    layout.addView(emailLabel)

                    val emailInput = EditText(context)
                    emailInput.hint = fragment.getString(R.string.txt_email)
                    // The email address variation asks for a keyboard suited to email entry.
                    emailInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    emailInput.setHintTextColor(Color.GRAY)
                    layout.addView(emailInput)

                    val passwordLabel = TextView(context)
                    passwordLabel.text = fragment.getString(R.string.txt_password)
                    val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // The top margin separates the password label from the email field above it.
                    lp.setMargins(0, padding, 0, 0)
                    passwordLabel.layoutParams = lp
                    layout.addView(passwordLabel)

                    val passwordInput = EditText(context)
                    passwordInput.hint = context.getString(R.string.txt_password)
                    // The password variation masks the characters as they are typed.
                    passwordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    passwordInput.setHintTextColor(Color.GRAY)
                    layout.addView(passwordInput)

                    alertDialog.setView(layout)
                    // Back presses and taps outside do not close the dialog, so only its buttons
                    // can close it.
                    alertDialog.setCancelable(false)
                    // The listener gets both input fields, so it reads their text when the button
                    // is pressed, not when the dialog is built.
                    alertDialog.setPositiveButton(context.getString(R.string.txt_sign_in),
                        SignInClickListener(
                            emailInput,
                            passwordInput,
                            fragment,
                            0
                        )
                    )
                    alertDialog.setNegativeButton(
                        context.getString(R.string.txt_cancel),
                        DismissListener(1)
                    )
                    alertDialog.show()
                }
            }
        }
        // Returning Unit meets the Function0<Any> return type for every branch.
        return Unit
    }
}
