/*
 * Builds a two-field sign-in dialog and signs in with Firebase e-mail and password authentication
 * when its positive button is pressed. showSignInDialog wires the fields into a
 * SignInClickListener, which reads them only on click and checks them. It reports the asynchronous
 * result either by flagging the MainActivity and closing a hosting DialogFragment, or with a
 * toast.
 */
package app.subscribe

import android.content.DialogInterface
import android.graphics.Color
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

/**
 * Positive button of the paywall's sign-in dialog: signs in with the typed e-mail and password.
 * On success the user counts as signed in (MainActivity.isSignedIn) and a paywall sheet closes;
 * on failure the reason is shown. Empty fields are asked for again. (mode 0: from a paywall.)
 */
class SignInClickListener(
    private val emailInput: EditText,
    private val passwordInput: EditText,
    private val fragment: Fragment,
    private val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // A fragment detached by click time has no context, so the click does nothing.
        val context = fragment.context ?: return
        val email = emailInput.text.toString().trim()
        // The e-mail is trimmed but the password is taken as typed, so spaces in it count.
        val password = passwordInput.text.toString()
        // After this toast the AlertDialog still closes, since its positive button dismisses it by
        // default, and the dialog must be opened again.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(context, R.string.txt_sign_in_empty, Toast.LENGTH_SHORT).show()
            return
        }
        // The listeners run later on the main thread, after the dialog has closed. On success, a
        // fragment that is not a DialogFragment stays open.
        Firebase.auth.signInWithEmailAndPassword(email, password)
            .addOnSuccessListener {
                (fragment.activity as? MainActivity)?.isSignedIn = true
                (fragment as? DialogFragment)?.dismiss()
            }
            .addOnFailureListener { error ->
                Toast.makeText(
                    context,
                    context.getString(R.string.txt_sign_in_failed, error.message ?: ""),
                    Toast.LENGTH_SHORT
                ).show()
            }
    }
}

/** The e-mail/password sign-in dialog of the paywalls (the same one SubscribeAction builds). */
fun showSignInDialog(fragment: Fragment) {
    val context = fragment.context ?: return
    // 16 dp converted to pixels: on a density 2.5 screen this gives 40.
    val padding = (16 * context.resources.displayMetrics.density).toInt()
    val layout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(padding, padding, padding, padding)
    }
    val emailInput = EditText(context).apply {
        hint = context.getString(R.string.txt_email)
        inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        setHintTextColor(Color.GRAY)
    }
    val passwordInput = EditText(context).apply {
        hint = context.getString(R.string.txt_password)
        inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        setHintTextColor(Color.GRAY)
    }
    layout.addView(emailInput)
    layout.addView(passwordInput)
    // Not cancelable, so back or an outside tap can't close it; only the two buttons can.
    AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.txt_sign_in))
        .setView(layout)
        .setCancelable(false)
        .setPositiveButton(context.getString(R.string.txt_sign_in), SignInClickListener(emailInput, passwordInput, fragment, 0))
        .setNegativeButton(context.getString(R.string.txt_cancel), brarelor.callbacks.DismissListener(1))
        .show()
}
