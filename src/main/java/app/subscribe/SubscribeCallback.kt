/*
 * Fills a subscription onboarding fragment from billing data and reacts to the purchase outcome,
 * as a one-argument action whose behaviour is fixed by the mode given at construction. In price
 * mode it stores the product details on the fragment, takes the first nonzero pricing phase of the
 * weekly and yearly base plans, hands the prices to ActivityHelper and writes them into the
 * fragment's text views. In result mode, true logs a success event with the selected plan's price
 * and navigates home, while false logs a failure event. The success event reads the details stored
 * by price mode, so it is logged only if price mode ran first.
 */
package app.subscribe

import android.os.Bundle
import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.android.billingclient.api.ProductDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeOnBoardingFragment
import v4.OneArgAction

class SubscribeCallback(
    val fragment: SubscribeOnBoardingFragment,
    val mode: Int
) : OneArgAction {
    // Mode 0 shows the plan prices; any other mode handles the purchase result.
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // Throws ClassCastException unless mode 0 is given the subscription's ProductDetails.
                value as ProductDetails
                fragment.subscribePlanAdapter = value
                // When the offers are non-null, first throws if no base plan is "weekly".
                val priceWeek = value.subscriptionOfferDetails?.first { it.basePlanId == "weekly" }?.pricingPhases?.pricingPhaseList
                    ?: arrayListOf()
                // Picks the first phase whose amount is not zero micros, skipping zero-priced
                // phases; if there is none, the duration and the price become empty strings.
                val durationWeek = priceWeek.firstOrNull { it.priceAmountMicros != 0L }?.billingPeriod.orEmpty()
                val priceWeeklyValue =
                    priceWeek.firstOrNull { it.priceAmountMicros != 0L }?.formattedPrice.orEmpty()
                AppUtils.validateDuration(durationWeek)
                fragment.activity?.let {
                    ActivityHelper.setPriceWeek(it, priceWeeklyValue)
                }
                fragment.binding.priceWeeklyText.text =
                    fragment.getString(R.string.txt_price_subs_week, priceWeeklyValue)

                // Same lookup as the weekly plan, so first throws if offers exist but none has
                // base plan "yearly".
                val priceYear =
                    value.subscriptionOfferDetails?.first { it.basePlanId == "yearly" }?.pricingPhases?.pricingPhaseList
                        ?: arrayListOf()
                val priceYearlyValue =
                    priceYear.firstOrNull { it.priceAmountMicros != 0L }?.formattedPrice.orEmpty()
                fragment.activity?.let {
                    ActivityHelper.setPriceYear(it, priceYearlyValue)
                }
                fragment.binding.priceYearlyText.text =
                    fragment.getString(R.string.txt_price_subs_year, priceYearlyValue)

            }
            else -> {
                // Throws ClassCastException unless the result is a Boolean.
                if (value as Boolean) {
                  fragment.subscribePlanAdapter?.let {
                      // Any state where the weekly view is not selected is priced as "yearly".
                      val price = AppUtils.getOfferPriceUsd(fragment.context, it, if (fragment.binding.weeklyPrice.isSelected) "weekly" else "yearly")

                      val tokenParams = Bundle()
                      tokenParams.putDouble(FirebaseAnalytics.Param.VALUE, price)
                      (fragment.activity as? MainActivity)?.analytics?.logEvent("start_subscription_success", tokenParams)

                  }
                    // Runs even when no details were stored and no success event was logged.
                    fragment.navigateToHome()
                } else {
                   (fragment.activity as? MainActivity)?.analytics?.logEvent("start_subscription_failed", Bundle())
                }
            }
        }
        return Unit
    }

}
