/*
 * Performs one settings-dialog action, chosen by caseId, when invoked as a no-argument function.
 * Case 0 hides the invite-code view, 1 opens the subscribe sheet, 2 opens the store's subscription
 * page, and every other value opens invite-code entry with a case-0 instance as its pending
 * request.
 */
package ui.settings.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeFragment
import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsDialog
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment

class SettingsDialogAction(val dialog: SettingsDialog, val caseId: Int) : () -> Unit {

    override fun invoke() {
        when(caseId) {
            0 -> {
                dialog.binding.inviteCodeView.visibility = View.GONE
            }
            1 -> {
                val fragmentManager = dialog.parentFragmentManager
                val dialogSubscribe = SubscribeFragment()
                // The callback's case 2 reads a Boolean and toggles the subscribe views and
                // animator.
                dialogSubscribe.purchaseHelper = SettingsDialogCallback(dialog, 2)
                // While the flag is false the tap does nothing.
                if (com.bumptech.glide.SubscribeSheetFlag.canOpen) {
                    com.bumptech.glide.SubscribeSheetFlag.canOpen = false // one-shot flag, cleared before the dialog is shown
                    dialogSubscribe.show(fragmentManager, SubscribeFragment::class.simpleName)
                }
            }
            2 -> {
                try {
                    val uri = Uri.parse("https://play.google.com/store/account/subscriptions")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    dialog.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(dialog.requireContext(), "Cant open the browser", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }
            3 -> {
                // This local shadows the dialog property, so the property is reached through
                // this.dialog below.
                val dialog = EnterInviteCodeFragment()
                dialog.pendingRequest = SettingsDialogAction(this.dialog, 0)
                dialog.show(this.dialog.parentFragmentManager, "EnterInviteCodeFragment")
            }
            else -> {
                // Same as case 3, so any unlisted caseId also opens invite-code entry.
                val dialog = EnterInviteCodeFragment()
                dialog.pendingRequest = SettingsDialogAction(this.dialog, 0)
                dialog.show(this.dialog.parentFragmentManager, "EnterInviteCodeFragment")
            }
        }
    }
}
