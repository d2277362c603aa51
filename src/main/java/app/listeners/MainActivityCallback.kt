/*
 * Serves as one observer function for MainActivity whose behaviour is fixed by caseIndex at
 * construction, so each instance handles exactly one kind of incoming value. Most cases copy a
 * single configuration value into the activity's private preferences. The others store account
 * data through ActivityHelper, schedule a credit refill, record billing prices, route the first
 * screen after onboarding, or settle a credit purchase. The cases share state through the
 * activity's fields and preferences: case 4 reads the cachedFlag that case 7 writes, case 7 reads
 * the androidIdStatus that case 5 sets, and case 10 logs the amount that case 9 computes.
 */
package app.listeners

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.edit
import com.google.firebase.ktx.Firebase
import com.google.firebase.firestore.ktx.firestore
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.model.hasMap
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.onboarding.OnBoardingMainFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeOnBoardingFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.android.billingclient.api.ProductDetails
import java.util.Calendar

class MainActivityCallback(private val activity: MainActivity, private val caseIndex: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
    // Every branch casts p1 unchecked to the type it expects, so a value of another type throws
    // ClassCastException; the else branch takes every index above 13.
    when(caseIndex){
        0 -> {
            val p1 = p1 as Long
            // Cases 0 to 3, 12, 13 and the else branch only copy one value into the activity's
            // private preferences, under the literal key shown.
            activity.getPreferences(Context.MODE_PRIVATE).edit { putLong("SHOW_YEARLY_AT_SECOND", p1)}
        }
        1->{
            val p1 = p1 as Boolean
            activity.getPreferences(Context.MODE_PRIVATE).edit { putBoolean("show_paywall_at_onboarding", p1)}
        }
        2->{
            val p1 = p1 as Boolean
            activity.getPreferences(Context.MODE_PRIVATE).edit { putBoolean("use_api_upscale", p1)}
        }
        3->{
            val p1 = p1 as String
            activity.getPreferences(Context.MODE_PRIVATE).edit { putString("testcode", p1)}
        }
        4->{
            val p1 = p1 as String?
            if (activity.creditsLoaded) {
                activity.getFreeCreditsForCountry(p1!!)
                val credit = ActivityHelper.getCredits(activity)
                val refillCount = ActivityHelper.getRefillCount(activity)
                val freeCreditOverride = activity.getPreferences(Context.MODE_PRIVATE)
                    .getInt("FREE_CREDIT_OVERRIDE", 0)
                // A stored refill time of 0 means no refill is pending, so an existing timer is
                // never moved.
                val show = ActivityHelper.getTimeRefill(activity) == 0L
                // A refill is scheduled only with zero credits, fewer than 6 refills, no cached
                // flag and a nonzero override; for example credits 0, refillCount 2, override 5
                // and no timer give a refill time 24 hours ahead.
                if (credit == 0 && refillCount < 6 && activity.cachedFlag == false && freeCreditOverride != 0 && show) {
                    // 86,400,000 ms is 24 hours.
                    val refillTime = Calendar.getInstance().timeInMillis + 86400000
                    ActivityHelper.setTimeRefill(activity, refillTime)
                }
            }
        }
        5->{
            val p1 = p1 as StatusAndroidId
            // Persists the status and keeps the in-memory copy on the activity in step, since case
            // 7 reads that field.
            ActivityHelper.setStatusAndroidId(activity, p1!!)
            activity.androidIdStatus = p1
        }
        6->{
            val p1 = p1 as FirebaseData?
            p1?.let {
                ActivityHelper.setCredits(activity, it.credits)
                ActivityHelper.setRefillCount(activity, it.refillCount)
                ActivityHelper.setTimeFirstUsing(activity, it.timeFirstUsing)
                val referralCode = it.referralCode
                activity.getPreferences(Context.MODE_PRIVATE).edit { putString("REFERRAL_CODE", referralCode)}
                val inviteCode = it.inviteCode
                activity.getPreferences(Context.MODE_PRIVATE).edit { putString(
                    "INVITE_CODE", inviteCode)}
            }
        }
        7 -> {
            val v = p1 as Pair<FirebaseData?, Pair<Boolean, Boolean>?>
            // The billing pair is null until both billing LiveData have a value; the observer
            // runs again when it arrives.
            val credit = v.second ?: return
            // If either billing flag is true, the user is marked as cached, which blocks both the
            // refill below and the subscribe screen.
            activity.cachedFlag = credit.first || credit.second
            v.first?.let {
                val credits = it.credits
                val refillCount = it.refillCount
                val freeCreditOverride = activity.getPreferences(Context.MODE_PRIVATE)
                    .getInt("FREE_CREDIT_OVERRIDE", 0)
                val show = ActivityHelper.getTimeRefill(activity) == 0L
                // Same refill rule as case 4, except that any non-negative override qualifies,
                // including 0.
                if (credits == 0 && refillCount < 6 && activity.cachedFlag == false && freeCreditOverride >= 0 && show) {
                    val refillTime = Calendar.getInstance().timeInMillis + 86400000
                    ActivityHelper.setTimeRefill(activity, refillTime)
                }
                // Onboarding routing runs once: the finish flag is written before navigating, so
                // later emissions skip this block.
                if (!activity.getPreferences(Context.MODE_PRIVATE)!!.getBoolean("FINISH_ON_BOARDING", false)) {
                    val onBoardingFragment = activity
                        .supportFragmentManager.findFragmentByTag(OnBoardingMainFragment::class.java.name)
                    onBoardingFragment?.let { fgBoarding ->
                        if (fgBoarding is OnBoardingMainFragment) {
                            val androidIdStatus = activity.androidIdStatus
                            val cachedBoarding = activity.cachedFlag == true
                            fgBoarding.activity?.getPreferences(Context.MODE_PRIVATE)
                                ?.edit { putBoolean("FINISH_ON_BOARDING", true) }
                            // Show the subscribe screen unless the Android ID is already added or the flag is set
                            if (androidIdStatus != StatusAndroidId.ADDED && !cachedBoarding) {
                                val subscribeFragment = SubscribeOnBoardingFragment()
                                val transaction = fgBoarding.childFragmentManager.beginTransaction()
                                // The four animations are enter, exit, pop-enter and pop-exit, in
                                // the order setCustomAnimations takes them.
                                transaction.setCustomAnimations(
                                    R.anim.slide_in_onboard, R.anim.fade_out_onboard,
                                    R.anim.fade_in_onboard, R.anim.slide_out_onboard
                                )
                                // The subscribe screen replaces root_layout inside the onboarding
                                // fragment's child manager, so the onboarding fragment itself
                                // stays in place.
                                transaction.replace(R.id.root_layout, subscribeFragment)
                                transaction.commit()
                            } else {
                                val homeFragment = HomeFragment()
                                homeFragment.arguments = Bundle().apply {
                                    putBoolean("IS_SHOW_RATING", true)
                                    putBoolean("IS_FROM_ONBOARDING", true)
                                }
                                fgBoarding.replaceFragment(homeFragment)
                            }
                        }
                    }
                }
            }
        }
        8->{
            val v = p1 as ProductDetails
            // First paid price of the weekly and yearly plans
            val weeklyPriceInfo = v.subscriptionOfferDetails?.find { it.basePlanId == "weekly" }?.pricingPhases
                ?.pricingPhaseList?.find { it.priceAmountMicros != 0L }
            // A missing plan or paid phase yields empty strings instead of null.
            val testWeekDuration = weeklyPriceInfo?.billingPeriod ?: ""
            val testWeekPrice = weeklyPriceInfo?.formattedPrice ?: ""
            val yearlyPriceInfo = v.subscriptionOfferDetails?.find { it.basePlanId == "yearly" }?.pricingPhases
                ?.pricingPhaseList?.find { it.priceAmountMicros != 0L }
            val testYearPrice = yearlyPriceInfo?.formattedPrice ?: ""
            AppUtils
                .validateDuration(testWeekDuration)
            ActivityHelper.setPriceWeek(activity, testWeekPrice)
            ActivityHelper.setPriceYear(activity, testYearPrice)
        }
        9 ->{
            val v = p1 as ProductDetails
            // The price is kept on the activity for the purchase_credit_success event in case 10.
            activity.amount = AppUtils.getProductPriceUsd(activity, v)
        }
        10 ->{
            val analytics = activity.analytics
            // A null input, such as the value cleared below, returns before anything is posted or
            // logged.
            val p1 = p1 as Boolean? ?: return
            // The result is app-wide and a later MainActivity would get it again: once seen here (or
            // by the open credits popup, which is served first), it is cleared.
            activity.viewModel.imageResults.postValue(null)
            val isOpenPopupCredits = activity.getPreferences(Context.MODE_PRIVATE)
                .getBoolean("IS_OPEN_POPUP_CREDITS", false)
            // While the credits popup is open, the popup handles the result, so this branch
            // neither grants credits nor logs anything.
            if(!isOpenPopupCredits){
                val oldCredits = ActivityHelper.getCredits(activity)
                val refillCount = ActivityHelper.getRefillCount(activity)
                if (p1 == true) {
                    // A successful purchase adds 10 credits, clears the refill timer and syncs to Firestore
                    val newCredits = oldCredits + 10
                    ActivityHelper.setCredits(activity, newCredits)
                    // Resetting the refill time to 0 lets a later zero-credit state schedule a new
                    // refill.
                    ActivityHelper.setTimeRefill(activity, 0L)
                    ActivityHelper.setRefillCount(activity, refillCount)
                    val amount = activity.amount
                    Bundle().run {
                        putDouble("value", amount)
                        analytics.logEvent("purchase_credit_success", this)
                    }
                    val androidId = Settings.Secure.getString(
                        activity.contentResolver, Settings.Secure.ANDROID_ID)
                    val timeFirstUsing = ActivityHelper.getTimeFirstUsing(activity)
                    val firestore = Firebase.firestore
                    val data = FirebaseData(
                        androidId,
                        newCredits,
                        timeFirstUsing,
                        refillCount
                    )
                    // Local credits are saved before this write and do not depend on it; update
                    // changes only the three listed fields and fails if no document exists for
                    // this Android ID.
                    firestore.collection("onboarding").document(androidId)
                        .update(hasMap(refillCount = data.refillCount, credits = data.credits, timeFirstUsing = data.timeFirstUsing))
                        .addOnSuccessListener { }
                        .addOnFailureListener { }
                }else
                    analytics.logEvent("purchase_credit_failed", Bundle())
            }
        }
        11 ->{
            val p1 = p1 as String
            // An empty value selects the fixed default endpoint; any other value is wrapped as an
            // https URL that ends in a slash.
            val endPoint = if (p1.isEmpty())  "https://studio.example/"
                           else "https://$p1/"
            ActivityHelper.setEndPoint(activity, endPoint)
        }
        12->{
            val p1 = p1 as Boolean
            activity.getPreferences(Context.MODE_PRIVATE).edit { putBoolean("BANNER_ANIME", p1)}
        }
        13->{
            val p1 = p1 as Boolean
            activity.getPreferences(Context.MODE_PRIVATE).edit { putBoolean("CONFIG_POPUP_ANIME", p1)}
        }

        else -> {
            val p1 = p1 as Long
            // toInt keeps only the low 32 bits, so values outside the Int range wrap; ordinary
            // sizes such as 1024 pass through unchanged.
            val exportSize = p1.toInt()
            activity.getPreferences(Context.MODE_PRIVATE).edit { putInt("EXPORT_SIZE_FREE", exportSize)}
        }
    }
    }
}
