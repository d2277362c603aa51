/*
 * Drives the credits popup under Robolectric. Each test first writes the device's onboarding
 * document to Firestore, then launches the activity, and waits until the app has copied that
 * balance into its preferences. Only then does it open the popup through
 * AppUtils.showCreditsPopup. The popup is found by its tag once its view exists, so every check
 * reads live bindings. The tests share state only through the CREDITS, TIME_REFILL and
 * REFILL_COUNT preferences and the onboarding document. Both are read back to confirm that a
 * purchase or a refill reaches each of them.
 */
package com.caltabex.aiartgenerator

import android.view.View
import app.util2.AppUtils
import com.android.billingclient.api.BillingClient
import com.caltabex.aiartgenerator.ui.dialog.creadits.CreditsPopup
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** J16: the credits popup, buying the credits pack, and the refill timer. */
@RunWith(RobolectricTestRunner::class)
class CreditsTest {
    @get:Rule val app = AppRule()

    /** The device's document says [credits] and [refillCount]; Home comes up with them. */
    private fun home(credits: Int, refillCount: Int = 2): HomeFragment {
        // The document is written before launch so that the app starts from these values.
        // referralCode is fixed so the pack test can check, after a reopen, that it survived.
        FirebaseFirestore.getInstance().collection("onboarding").document(AppRule.DEVICE).set(
            mapOf("id" to AppRule.DEVICE, "credits" to credits, "refill-count" to refillCount,
                "time-first-using" to 1L, "referralCode" to "ABCDEF", "inviteCode" to ""))
        val activity = app.launch(onboardingFinished = true)
        // Waiting on both keys ensures Home is built only after the app has applied the seeded
        // values: FREE_CREDIT_OVERRIDE must read 5 and CREDITS must equal the seeded balance.
        app.waitFor { app.prefs().getInt("FREE_CREDIT_OVERRIDE", -1) == 5 && app.prefs().getInt("CREDITS", -1) == credits }
        return activity.supportFragmentManager.findFragmentById(R.id.root_layout) as HomeFragment
    }

    /**
     * The default callbacks do nothing, for tests that only look at the popup's layout.
     */
    private fun popup(home: HomeFragment, onGenerate: () -> Any? = {}, onUpgrade: () -> Any? = {}): CreditsPopup {
        AppUtils.showCreditsPopup(home, onGenerate, onUpgrade)
        var popup: CreditsPopup? = null
        // The fragment manager adds the popup asynchronously, so this polls until a fragment
        // tagged CreditsPopup exists and has inflated its view. Its bindings are usable only then.
        app.waitFor {
            popup = app.activity.supportFragmentManager.findFragmentByTag("CreditsPopup") as CreditsPopup?
            popup?.view != null
        }
        return popup!!
    }

    @Test
    fun generateUsesACreditAndUpgradeAsksForTheSubscription() {
        // With 2 credits the popup offers Generate and hides the pack purchase.
        val home = home(credits = 2)
        var generated = 0
        var upgraded = 0
        val first = popup(home, onGenerate = { generated++ }, onUpgrade = { upgraded++ })
        assertEquals(View.VISIBLE, first.binding.btnGenerate.visibility)
        assertEquals(View.GONE, first.binding.btnBuyCredits.visibility)
        app.click(first.binding.btnGenerate)
        // A tap must both dismiss the popup and fire its callback. The counters show exactly one
        // callback per tap.
        app.waitFor { !first.isAdded }
        assertEquals(1 to 0, generated to upgraded)

        // A new popup is opened because the first one has been removed.
        val second = popup(home, onGenerate = { generated++ }, onUpgrade = { upgraded++ })
        app.click(second.binding.btnUpgrade)
        app.waitFor { !second.isAdded }
        assertEquals(1 to 1, generated to upgraded)
    }

    @Test
    fun buyingTheCreditsPackAddsTenCredits() {
        // At 0 credits Generate is hidden and the pack offer is shown instead.
        val popup = popup(home(credits = 0))
        assertEquals(View.GONE, popup.binding.btnGenerate.visibility)
        // The price text is filled in after the popup opens, so it is polled rather than read
        // once.
        app.waitFor { popup.binding.btnBuy.text.contains("$1.99") }
        // unpaid: the flow ends without a purchase, the buttons work again, no credits
        app.click(popup.binding.btnBuyCredits)
        // The button becoming enabled again marks the end of the unpaid flow, and the balance must
        // still be 0.
        app.waitFor { popup.binding.btnBuyCredits.isEnabled }
        assertEquals(0, app.prefs().getInt("CREDITS", -1))

        // Makes the next purchase flow return this product.
        BillingClient.setTestPurchase("com.caltabex.aiartgenerator.creditspack")
        app.click(popup.binding.btnBuyCredits)
        // Firestore hands whole numbers back as Long, hence 10L. Once the document shows 10, the
        // preference is checked for the same value.
        app.waitFor { app.document("onboarding", AppRule.DEVICE)!!["credits"] == 10L }
        assertEquals(10, app.prefs().getInt("CREDITS", -1))
        assertEquals(View.VISIBLE, popup.binding.btnGenerate.visibility)
        assertTrue(popup.binding.btnBuyCredits.isEnabled)

        // reopened in the same process (back, then the launcher): the purchase is not counted again, the codes stay
        app.controller!!.pause().stop().destroy()
        app.launch(onboardingFinished = true)
        app.waitFor { app.activity.supportFragmentManager.findFragmentById(R.id.root_layout)?.view != null }
        // Gives startup work a second to run before checking that nothing was added.
        app.idle(1000)
        assertEquals(10, app.prefs().getInt("CREDITS", -1))
        assertEquals(10L, app.document("onboarding", AppRule.DEVICE)!!["credits"])
        assertEquals("ABCDEF", app.document("onboarding", AppRule.DEVICE)!!["referralCode"])
    }

    @Test
    fun atZeroCreditsTheRefillTimerGivesTheFreeCreditsOnceItRunsOut() {
        val home = home(credits = 0, refillCount = 2)
        // the app starts the timer a day ahead when the balance is 0
        app.waitFor { app.prefs().getLong("TIME_REFILL", 0L) > 0L }
        // The timer was set a moment before this read, so the remaining time falls at most 10 s
        // under 86,400,000 ms (24 h).
        val day = app.prefs().getLong("TIME_REFILL", 0L) - System.currentTimeMillis()
        assertTrue("$day", day in 86_390_000L..86_400_000L)

        // Moving the deadline to 3 s from now lets the test watch the timer run out without
        // waiting a day.
        app.prefs().edit().putLong("TIME_REFILL", System.currentTimeMillis() + 3_000L).commit()
        val popup = popup(home)
        assertEquals(View.VISIBLE, popup.binding.layoutRefillTimer.visibility)
        // Advances the main looper's clock by 1.1 s so the countdown ticks. The text must then
        // start with "00h 00m 0", meaning under 10 seconds remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        assertTrue(popup.binding.tvDescription1.text.toString(), popup.binding.tvDescription1.text.contains("00h 00m 0"))
        // When the timer expires, the balance becomes 5, TIME_REFILL is reset to 0, and the refill
        // count goes from 2 to 3.
        app.waitFor { app.prefs().getInt("CREDITS", -1) == 5 }
        assertEquals(0L, app.prefs().getLong("TIME_REFILL", -1L))
        assertEquals(3, app.prefs().getInt("REFILL_COUNT", -1))
        // The document is updated separately from the preferences, so it is polled on its own.
        app.waitFor { app.document("onboarding", AppRule.DEVICE)!!["credits"] == 5L }
        assertEquals(3L, app.document("onboarding", AppRule.DEVICE)!!["refill-count"])
        assertEquals(3, app.prefs().getInt("REFILL_COUNT", -1))
        assertEquals(View.VISIBLE, popup.binding.btnGenerate.visibility)
    }

    @Test
    fun noRefillTimerAfterTheSixthRefill() {
        // With refill-count at 6, no timer is started even at 0 credits, and the popup hides its
        // timer row.
        val popup = popup(home(credits = 0, refillCount = 6))
        assertEquals(0L, app.prefs().getLong("TIME_REFILL", 0L))
        assertEquals(View.GONE, popup.binding.layoutRefillTimer.visibility)
    }
}
