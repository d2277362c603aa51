/*
 * Handles results for the invite-code fragment, updating its views, preferences and credits.
 */
package invitecode

import android.content.Context
import android.view.View
import app.preview.UiCountDownTimer
import app.subscription.ActivityHelper
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeFragment

/**
 * Mode 0 receives the looked-up invite data (null when the code is unknown);
 * any other mode forwards pasted text to the fragment.
 */
class InviteCodeCallback(
    private val fragment: EnterInviteCodeFragment,
    private val mode: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                // p1 must be FirebaseData or null; any other type throws ClassCastException.
                val data = p1 as FirebaseData?
                fragment.loadingDialog?.dismiss()
                // A null result shows the error text and starts a UiCountDownTimer, which is kept
                // on the fragment so it can be reached later.
                if (data == null) {
                    fragment.binding.tvError.visibility = View.VISIBLE
                    val timer = UiCountDownTimer(fragment, 3)
                    fragment.countdownTimer = timer
                    timer.start()
                } else {
                    val activity = fragment.activity
                    if (activity != null) {
                        // Saves the code in the activity's private preferences; apply writes to
                        // disk asynchronously.
                        val editor = activity.getPreferences(Context.MODE_PRIVATE).edit()
                        editor.putString("INVITE_CODE", data.inviteCode)
                        editor.apply()
                    }
                    fragment.activity?.let { ActivityHelper.setCredits(it, data.credits) }
                    // The pending request runs only after the new credit count is stored.
                    fragment.pendingRequest?.invoke()
                    val binding = fragment.binding
                    // Clears any earlier error before swapping the entry panel for the success
                    // panel.
                    binding.tvError.visibility = View.GONE
                    binding.clInviteCode.visibility = View.GONE
                    binding.clInviteSuccess.visibility = View.VISIBLE
                }
            }

            else -> fragment.fillCodeFields(p1 as String)
        }
    }
}
