/*
 * Updates the settings dialog's subscription views from a result whose type depends on caseId: a
 * nullable StatusAndroidId for 0, a Pair of Booleans for 1, and a Boolean for any other value.
 */
package ui.settings.actions

import android.view.View

import app.billing.SubscriptionViewModel
import app.subscription.ActivityHelper

import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsDialog
import com.caltabex.aiartgenerator.utils.StatusAndroidId

class SettingsDialogCallback(val dialog: SettingsDialog, val caseId: Int) : (Any?) -> Unit {
    override fun invoke(any: Any?) {
        when(caseId){
            0 -> {
                // The rest of case 0 is skipped unless the device id has been fetched.
                val status = any as StatusAndroidId?
                if (dialog.isDeviceIdFetched) {
                    // Saving is skipped while the dialog has no activity.
                    if (status != null) dialog.activity?.let { ActivityHelper.setStatusAndroidId(it, status) }
                    // A null status takes the else branch.
                    when (status) {
                        StatusAndroidId.ADDED -> {
                            dialog.binding.subscribeView.visibility = View.GONE
                            dialog.binding.subscribedView.visibility = View.INVISIBLE
                        }
                        StatusAndroidId.NO_ADD -> {
                            // NO_ADD only ends the billing connection and leaves both views as
                            // they are.
                            dialog.codeViewModel.endBillingConnection()
                        }
                        else -> {
                            dialog.binding.subscribedView.visibility = View.INVISIBLE
                        }
                    }
                }
            }
            1 -> {
                val isBillingClientResponseOk = (any as Pair<*, *>).first as Boolean
                val status = any.second as Boolean
                // Either flag hides the subscribe view; for example (false, true) hides it yet
                // leaves the subscribed view invisible, since that follows only the first flag.
                if(isBillingClientResponseOk || status) {
                    dialog.binding.subscribeView.visibility = View.GONE
                } else {
                    dialog.binding.subscribeView.visibility = View.VISIBLE
                }
                dialog.binding.subscribedView.visibility = if(!(any.first as Boolean)) View.INVISIBLE else View.VISIBLE
            }
            else -> {
                val isUserLoggedIn = any as Boolean
                dialog.binding.subscribeView.visibility = if(isUserLoggedIn) View.GONE else View.VISIBLE
                // The animator, when set, gets the same flag before the subscribed view changes.
                dialog.animator?.let { it(isUserLoggedIn) }
                dialog.binding.subscribedView.visibility = if(!isUserLoggedIn) View.INVISIBLE else View.VISIBLE
            }
        }
    }
}
