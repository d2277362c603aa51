/*
 * Handles results sent back to a SubscribeFragment as a one-argument function, branching on the
 * type set at construction. Type 0 expects ProductDetails: it stores them on the fragment, takes
 * the first paid pricing phase of the weekly and yearly base plans, and shows those prices through
 * ActivityHelper and the fragment's binding. Types other than 0 and 1 expect a Boolean purchase
 * result: they pass it to purchaseHelper, log success or failure, and dismiss the fragment on
 * success.
 */
package app.subscribe

import android.os.Bundle
import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.android.billingclient.api.ProductDetails
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment

class SubscribeResultHandler(val fragment: SubscribeFragment, val type: Int) :
    Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        when (type) {
            0 -> {
                // The cast throws if p1 is null or not ProductDetails.
                val billingHelper = p1 as ProductDetails
                fragment.billingHelper = p1

                // first throws if the offer list exists but holds no "weekly" base plan; a null
                // list gives empty phases.
                val weeklyPlan = billingHelper.subscriptionOfferDetails?.first { it.basePlanId == "weekly" }
                val weeklyPhases = weeklyPlan?.pricingPhases?.pricingPhaseList ?: ArrayList()
                // Phases priced at 0 micros are skipped. For phases of 0 and 4990000 micros, the
                // second phase's period and price are used; if no phase has a price, both are
                // empty strings.
                val durationText = weeklyPhases
                    .firstOrNull { it.priceAmountMicros != 0L }
                    ?.billingPeriod ?: ""
                val priceWeek = weeklyPhases
                    .firstOrNull { it.priceAmountMicros != 0L }
                    ?.formattedPrice ?: ""

                AppUtils.validateDuration(durationText)
                fragment.activity?.let {
                    ActivityHelper.setPriceWeek(it, priceWeek)
                }

                val yearlyPlan = billingHelper.subscriptionOfferDetails?.first { it.basePlanId == "yearly" }
                val yearlyPhases = yearlyPlan?.pricingPhases?.pricingPhaseList ?: ArrayList()
                val priceYear = yearlyPhases
                    .firstOrNull { it.priceAmountMicros != 0L }
                    ?.formattedPrice ?: ""
                fragment.activity?.let {
                    ActivityHelper.setPriceYear(it, priceYear)
                }

                // The price strings are formatted into string resources, so an empty price still
                // produces the surrounding text.
                fragment.binding.priceWeeklyText.text =
                    fragment.getString(R.string.txt_price_subs_week, priceWeek)
                fragment.binding.priceYearlyText.text =
                    fragment.getString(R.string.txt_price_subs_year, priceYear)

            }

            1 -> {
                val priceWeek = p1 as Pair<*, *>
            }

            else -> {
                // The cast throws unless p1 is a non-null Boolean.
                val purchaseResult = p1 as Boolean

                // purchaseHelper receives every result, success or failure, before any event is
                // logged.
                fragment.purchaseHelper?.invoke(purchaseResult)

                if (purchaseResult) {
                    // The success event needs ProductDetails stored earlier by type 0; without
                    // them, the fragment is still dismissed but no event is logged.
                    fragment.billingHelper?.let {
                        val context = fragment.context
                        // The plan is read from the current selection when the result arrives, not
                        // from the selection at purchase time.
                        val key = if (fragment.binding.weeklyPrice.isSelected) "weekly" else "yearly"
                        val value = AppUtils.getOfferPriceUsd(context, it, key)

                        (fragment.activity as? MainActivity)?.analytics?.logEvent("start_subscription_success", Bundle().apply {
                            putDouble("value", value)
                        })
                    }
                    fragment.dismiss()
                } else {
                    (fragment.activity as? MainActivity)?.analytics?.logEvent("start_subscription_failed", Bundle())
                }
            }
        }
        return Unit
    }
}
