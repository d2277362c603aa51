/*
 * Acts as a result callback for the credits popup, with its work picked by mode. Mode 0 puts the
 * product's price into the buy button and stores the USD price in popup.remainingSeconds, which
 * mode 1 later logs as the purchase value. Mode 1 handles a purchase outcome: it adds 10 credits,
 * clears the refill timer, saves locally and remotely, and refreshes the popup. Any other mode
 * only re-enables the buttons.
 */
package app.credits

import android.os.Bundle
import android.provider.Settings
import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.android.billingclient.api.ProductDetails
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.dialog.creadits.CreditsPopup
import com.caltabex.aiartgenerator.ui.main.MainActivity

class CreditsPurchaseHandler(val popup: CreditsPopup, val mode: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (mode) {
            0 -> {
                // A null or non-ProductDetails result returns before the button is touched.
                val detail = result as? ProductDetails ?: return
                val offer = detail.oneTimePurchaseOfferDetails
                val creditPrice = offer?.formattedPrice ?: ""
                popup.binding.btnBuy.text = popup.getString(R.string.txt_buy_10_credits, creditPrice)
                popup.remainingSeconds = AppUtils.getProductPriceUsd(popup.requireContext(), detail)
                return Unit
            }
            1 -> {
                // A null result counts as failure, since only true takes the success path; a
                // non-Boolean result throws ClassCastException.
                val purchased = result as Boolean?
                // Only the purchase this sheet launched counts, not a result kept from before.
                if (popup.isDialogOpen && popup.isPurchasing) {
                    // Cleared first, so a repeated delivery of the same result is ignored.
                    popup.isPurchasing = false
                    val currentCredits = popup.activity?.let { ActivityHelper.getCredits(it) } ?: 0
                    val refillCountRemaining = popup.activity?.let { ActivityHelper.getRefillCount(it) } ?: 6
                    if (purchased == true) {
                        // For example, 3 stored credits become 13.
                        val newCredits = currentCredits + 10
                        popup.countDownTimer?.cancel()
                        popup.activity?.let { ActivityHelper.setCredits(it, newCredits) }
                        popup.activity?.let { ActivityHelper.setTimeRefill(it, 0L) }
                        // The refill count is written back unchanged, or as 6 when the popup has
                        // no activity.
                        popup.activity?.let { ActivityHelper.setRefillCount(it, refillCountRemaining) }

                        (popup.activity as? MainActivity)?.let {
                            it.analytics.logEvent("purchase_credit_success", Bundle().apply {
                                putDouble("value", popup.remainingSeconds)
                            })
                        }

                        popup.context?.let { context ->
                            val deviceId = Settings.Secure.getString(
                                context.contentResolver,
                                Settings.Secure.ANDROID_ID
                            )
                            val firstUsingTime = popup.activity?.let { ActivityHelper.getTimeFirstUsing(it) } ?: 0L
                            // The first-use time goes into the timeRefill parameter; this save is
                            // skipped when the popup has no context.
                            popup.creditsViewModel.saveCredits(newCredits, refillCountRemaining, firstUsingTime, deviceId)
                        }
                        popup.refreshCredits()
                    } else {
                        (popup.activity as? MainActivity)?.let {
                            it.analytics.logEvent("purchase_credit_failed", Bundle())
                        }
                    }
                    // Reached on both outcomes, so the buttons come back whether or not the
                    // purchase succeeded.
                    popup.setButtonsEnabled(true)
                }
                return Unit
            }
            else -> {

                // The cast only checks the type; the value is not used.
                result as Boolean?
                popup.setButtonsEnabled(true)

                return Unit

            }
        }
    }
}
