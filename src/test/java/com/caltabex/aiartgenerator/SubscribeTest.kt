/*
 * Exercises the subscribe paywall under Robolectric in two forms: the sheet opened from Home's
 * upgrade banner and the paywall that ends onboarding. openSheet prepares an unpaid device whose
 * first use lies two days back, launches to Home, taps the banner and returns the sheet once its
 * weekly price has loaded. Every banner test starts from that point. Purchases are observed
 * through BillingClientLifecycle.instance, whose purchaseType and acknowledgeResult show whether a
 * flow ran and ended acknowledged. Other tests cover the sheet's layout, its terms, privacy and
 * store links, closing, and the sign-in dialog.
 */
package com.caltabex.aiartgenerator

import android.content.Intent
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.android.billingclient.api.BillingClient
import com.caltabex.aiartgenerator.billing.BillingClientLifecycle
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.caltabex.aiartgenerator.ui.webview.WebViewFragment
import android.view.ViewGroup
import android.widget.EditText
import org.robolectric.shadows.ShadowToast
import androidx.appcompat.app.AlertDialog
import com.caltabex.aiartgenerator.ui.onboarding.OnBoardingMainFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeOnBoardingFragment
import org.robolectric.shadows.ShadowAlertDialog
import com.caltabex.aiartgenerator.utils.PurchaseType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.google.firebase.firestore.FirebaseFirestore

/** J15: the subscribe sheet from the Home upgrade banner. */
@RunWith(RobolectricTestRunner::class)
class SubscribeTest {
    @get:Rule val app = AppRule()

    private fun openSheet(): SubscribeFragment {
        // an earlier launch found the device unpaid (NO_ADD), and its first use was two days ago: the banner is offered
        app.prefs().edit().putInt("STATUS_ANDROID_ID", 2).commit()
        // Seconds, not milliseconds: the current time in seconds minus 2 × 86400 = 172800.
        val twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 86400
        // The document is written before launch, so it is already present when the app starts.
        FirebaseFirestore.getInstance().collection("onboarding").document(AppRule.DEVICE).set(
            mapOf("id" to AppRule.DEVICE, "credits" to 3, "refill-count" to 1, "time-first-using" to twoDaysAgo,
                "referralCode" to "AB12CD", "inviteCode" to "")
        )
        val activity = app.launch(onboardingFinished = true)
        val home = activity.supportFragmentManager.findFragmentById(R.id.root_layout) as HomeFragment
        // the banner shows once the device is known as an unpaid one
        app.waitFor { home.view != null && home.binding.btnUpgradeYearlyPlan.visibility == View.VISIBLE }
        app.click(home.binding.btnUpgradeYearlyPlan)
        var sheet: SubscribeFragment? = null
        // The sheet is found by its literal tag and counts as ready only when the weekly text
        // holds $4.99, so prices have loaded before any test reads them.
        app.waitFor {
            sheet = activity.supportFragmentManager.findFragmentByTag("SubscribeFragment") as SubscribeFragment?
            sheet?.view != null && sheet!!.binding.priceWeeklyText.text.contains("$4.99")
        }
        return sheet!!
    }

    @Test
    fun sheetShowsPricesAndAnUnpaidBuyLeavesPremiumLocked() {
        val sheet = openSheet()
        assertTrue(sheet.binding.priceYearlyText.text.contains("$39.99"))
        // Continue lies within the sheet as it is laid out, not cut off below it
        val (buy, root) = listOf(sheet.binding.buyButton, sheet.requireView()).map { IntArray(2).also(it::getLocationInWindow)[1] }
        assertTrue(sheet.binding.buyButton.height > 0 && buy + sheet.binding.buyButton.height <= root + sheet.requireView().height)
        app.click(sheet.binding.buyButton)
        // the flow was launched for the subscription and ended without a purchase
        assertEquals(PurchaseType.SUBS, BillingClientLifecycle.instance!!.purchaseType)
        app.waitFor { true } // the store's answer arrives
        // false means nothing was acknowledged; the sheet stays, and cachedFlag may be false or
        // null but not true.
        assertEquals(false, BillingClientLifecycle.instance!!.acknowledgeResult.value)
        assertTrue(sheet.isAdded)
        assertFalse(app.activity.cachedFlag == true)
    }

    @Test
    fun aPurchaseIsAcknowledgedAndOpensPremium() {
        val sheet = openSheet()
        // With the yearly product set as the test purchase, the same buy ends acknowledged and the
        // sheet closes itself.
        BillingClient.setTestPurchase("com.caltabex.aiartgenerator.pros")
        app.click(sheet.binding.yearlyPrice)
        app.click(sheet.binding.buyButton)
        app.waitFor { !sheet.isAdded }
        assertEquals(true, BillingClientLifecycle.instance!!.acknowledgeResult.value)
        val home = app.activity.supportFragmentManager.findFragmentById(R.id.root_layout) as HomeFragment
        // A paid device no longer gets the banner.
        assertEquals(View.GONE, home.binding.btnUpgradeYearlyPlan.visibility)
    }

    @Test
    fun termsPrivacyManageAndClose() {
        val sheet = openSheet()
        val fm = app.activity.supportFragmentManager
        app.click(sheet.binding.termsButton)
        app.waitFor { fm.findFragmentByTag("WebViewFragment") != null }
        val terms = fm.findFragmentByTag("WebViewFragment") as WebViewFragment
        assertEquals(sheet.getString(R.string.url_terms_of_use), terms.url)
        // Both pages use the tag WebViewFragment, so the terms page is removed synchronously;
        // otherwise the lookup below could find it instead of the privacy page.
        terms.dismissNow()
        app.click(sheet.binding.privacyButton)
        app.waitFor { fm.findFragmentByTag("WebViewFragment") != null }
        assertEquals(sheet.getString(R.string.url_privacy_policy), (fm.findFragmentByTag("WebViewFragment") as WebViewFragment).url)
        app.click(sheet.binding.subCenterButton)
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/account/subscriptions", intent.dataString)
        app.click(sheet.binding.closeButton)
        app.waitFor { !sheet.isAdded }
    }

    @Test
    fun signInAsksForEmailAndPasswordAndAWrongOneIsRefused() {
        val sheet = openSheet()
        app.click(sheet.binding.signInButton)
        // The sign-in prompt is a platform AlertDialog, taken as the latest dialog Robolectric has
        // seen.
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // editTexts collects fields depth first in child order, so the first is the email and the
        // second the password; fewer than two throws on destructuring, and extras are ignored.
        val (email, password) = editTexts(dialog.window!!.decorView)
        // both fields take text from the keyboard, and the password is hidden as it is typed
        assertEquals(InputType.TYPE_CLASS_TEXT, email.inputType and InputType.TYPE_MASK_CLASS)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        email.setText("someone@example.com")
        password.setText("wrong")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitFor { ShadowToast.getTextOfLatestToast() != null }
        // Formatting with an empty argument and trimming leaves the message's fixed prefix, so any
        // error text after it passes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(sheet.getString(R.string.txt_sign_in_failed, "").trim()))
        assertFalse(app.activity.isSignedIn)
        assertTrue(sheet.isAdded)
    }

    /**
     * An EditText is not searched further, and a view that is neither kind adds nothing.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun onboardingPaywallShowsPricesAndCloseGoesHome() {
        // a device that went through onboarding before: its data ends onboarding on the paywall
        app.onboardedBefore(credits = 2)
        val activity = app.launch()
        val onboarding = activity.supportFragmentManager
            .findFragmentByTag(OnBoardingMainFragment::class.java.name) as OnBoardingMainFragment
        var paywall: SubscribeOnBoardingFragment? = null
        app.waitFor {
            // This paywall sits in the onboarding fragment's child manager and is found by
            // container id; as? gives null until it arrives.
            paywall = onboarding.childFragmentManager.findFragmentById(R.id.root_layout) as? SubscribeOnBoardingFragment
            paywall?.view != null && paywall!!.binding.priceWeeklyText.text.contains("$4.99")
        }
        val sheet = paywall!!
        assertTrue(sheet.binding.priceYearlyText.text.contains("$39.99"))
        // Continue lies within the sheet as it is laid out, not cut off below it
        val (buy, root) = listOf(sheet.binding.buyButton, sheet.requireView()).map { IntArray(2).also(it::getLocationInWindow)[1] }
        assertTrue(sheet.binding.buyButton.height > 0 && buy + sheet.binding.buyButton.height <= root + sheet.requireView().height)
        app.click(sheet.binding.buyButton)
        // No test purchase is set, so the wait ends when the flow answers without an acknowledged
        // purchase.
        app.waitFor { BillingClientLifecycle.instance!!.acknowledgeResult.value == false }
        assertTrue(sheet.isAdded)
        app.click(sheet.binding.closeButton)
        // Closing this paywall replaces onboarding with Home in the activity's root_layout.
        app.waitFor { activity.supportFragmentManager.findFragmentById(R.id.root_layout) is HomeFragment }
    }
}
