package app.subscribe

import android.os.Bundle
import app.billing.PlayerHolder
import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment

class SubscribeResultHandler(val fragment: SubscribeFragment, val type: Int) :
    Function1<Any?, Any> {
    /**
     * type 0 expects the billing holder, 1 a Pair, and any other value a Boolean purchase result;
     * an argument of another type throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any {
        when (type) {
            0 -> {
                val billingHelper = p1 as PlayerHolder
                fragment.billingHelper = p1

                // first throws if the plan list exists but holds no "weekly" entry; a null list
                // gives empty phases.
                val weeklyPlan = billingHelper.subscriptionPlans?.first { it.id == "weekly" }
                val weeklyPhases = weeklyPlan?.details?.pricingPhases ?: ArrayList()
                // Phases priced at zero are skipped, so a free intro phase is ignored; if no
                // priced phase exists, the texts are empty.
                val durationText = weeklyPhases
                    .firstOrNull { it.priceMicros != 0L }
                    ?.duration ?: ""
                val priceWeek = weeklyPhases
                    .firstOrNull { it.priceMicros != 0L }
                    ?.formattedPrice ?: ""

                AppUtils.validateDuration(durationText)
                fragment.activity?.let {
                    ActivityHelper.setPriceWeek(it, priceWeek)
                }

                val yearlyPlan = billingHelper.subscriptionPlans?.first { it.id == "yearly" }
                val yearlyPhases = yearlyPlan?.details?.pricingPhases ?: ArrayList()
                val priceYear = yearlyPhases
                    .firstOrNull { it.priceMicros != 0L }
                    ?.formattedPrice ?: ""
                fragment.activity?.let {
                    ActivityHelper.setPriceYear(it, priceYear)
                }

                fragment.binding.priceWeeklyText.text =
                    fragment.getString(R.string.txt_price_subs_week, priceWeek)
                fragment.binding.priceYearlyText.text =
                    fragment.getString(R.string.txt_price_subs_year, priceYear)

            }

            1 -> {
                val priceWeek = p1 as Pair<*, *>
            }

            else -> {
                val purchaseResult = p1 as Boolean

                fragment.purchaseHelper?.invoke(purchaseResult)

                if (purchaseResult) {
                    fragment.billingHelper?.let {
                        val context = fragment.context
                        // The plan key is read from the selection at the time the result arrives.
                        val key = if (fragment.binding.weeklyPrice.isSelected) "weekly" else "yearly"
                        val value = AppUtils.getOfferPriceUsd(context, it, key)

                        (fragment.activity as? MainActivity)?.analytics?.logEvent("start_subscription_success", Bundle().apply {
                            putDouble("value", value)
                        })
                    }
                    // The screen is dismissed only on success; after a failure it stays open.
                    fragment.dismiss()
                } else {
                    (fragment.activity as? MainActivity)?.analytics?.logEvent("start_subscription_failed", Bundle())
                }
            }
        }
        return Unit
    }
}
