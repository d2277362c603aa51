/*
 * Walks a fresh install's onboarding under Robolectric with a unique Android ID per test. A helper
 * runs the splash and carousel up to the first-prompt screen. The full-run test goes to the first
 * image, then the paywall, then a relaunch into Home. Another test has the first prompt refused
 * and checks it returns to its screen without resending, and the last shows that an empty prompt
 * only raises a toast. Real view animations are turned on before each test and off after it.
 */
package com.caltabex.aiartgenerator

import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.onboarding.OnBoardingMainFragment
import com.caltabex.aiartgenerator.ui.onboarding.first.OnBoardingFirstFragment
import com.caltabex.aiartgenerator.ui.onboarding.generate_onboard.OnBoardingSecondFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeOnBoardingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView

/** J2: a fresh install's onboarding, from the splash to the first image and on. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule val app = AppRule()

    /** A device the backend has never seen (the API stand-in remembers the ids it was asked about). */
    private val device = "fresh" + System.nanoTime()

    // the carousel's 21 endlessly floating circles: Robolectric's own view-animation runner would never let the looper rest
    @Before fun freshDevice() {
        ShadowView.setUseRealViewAnimations(true)
        // Written into secure settings before launch, so the app reads this value as its Android
        // ID.
        Settings.Secure.putString(app.context.contentResolver, Settings.Secure.ANDROID_ID, device)
    }

    /**
     * Restores the default so later test classes run with Robolectric's own animation handling
     * again.
     */
    @After fun shadowViewAnimations() = ShadowView.setUseRealViewAnimations(false)

    /**
     * The current onboarding step is whatever fills the onboarding host's root container; null
     * before the host exists.
     */
    private fun step() = app.find<OnBoardingMainFragment>()?.childFragmentManager?.findFragmentById(R.id.root_layout)

    /** Splash, carousel, Continue: the first-prompt screen. */
    private fun firstPrompt(): OnBoardingSecondFragment {
        app.launch()
        app.waitFor { step() is OnBoardingFirstFragment }
        app.click((step() as OnBoardingFirstFragment).binding.btnContinue)
        // view != null makes sure the returned screen's binding is usable.
        app.waitFor { step() is OnBoardingSecondFragment && step()!!.view != null }
        return step() as OnBoardingSecondFragment
    }

    @Test
    fun freshInstallWalksToTheFirstImageThenThePaywallAndLaterToHome() {
        val first = firstPrompt()
        first.binding.layoutInput.edtGenerate.setText("a lighthouse at dawn")
        app.click(first.binding.btnContinue)
        app.waitFor { app.find<PreviewDiscoverFragment>()?.binding?.imgDiscover?.drawable is BitmapDrawable }
        // the device's document waits for the end of onboarding
        assertNull(app.document("onboarding", device))
        val preview = app.find<PreviewDiscoverFragment>()!!
        assertEquals(app.context.getString(R.string.txt_save_and_continue), preview.binding.btnSaveImage.text.toString())
        app.click(preview.binding.btnSaveImage)
        // unpaid, and Remote Config's show_paywall_at_onboarding is on
        app.waitFor { app.find<SubscribeOnBoardingFragment>()?.view != null }
        // FINISH_ON_BOARDING is already set by the time the paywall shows.
        assertTrue(app.prefs().getBoolean("FINISH_ON_BOARDING", false))
        // the country (US) gets 5 free credits: {"US,CA": 5, "Default": 3}
        app.waitFor { app.document("onboarding", device)?.get("referralCode") != null }
        // The credit count comes back as a Long, so the expected value is 5L.
        assertEquals(5L, app.document("onboarding", device)!!["credits"])

        // Tears the activity down fully; with onboarding finished, the second launch opens
        // straight on Home.
        app.controller!!.pause().stop().destroy()
        app.launch()
        assertTrue(app.activity.supportFragmentManager.findFragmentById(R.id.root_layout) is HomeFragment)
    }

    /** The service refuses the first image (403): the Process screen closes, and the first-prompt screen does not send again on its own. */
    @Test
    fun aRefusedFirstPromptComesBackToTheFirstPromptScreen() {
        val first = firstPrompt()
        // past the carousel, Robolectric runs the screen changes' animations: this screen's view goes, and is made anew on the way back
        ShadowView.setUseRealViewAnimations(false)
        first.binding.layoutInput.edtGenerate.setText("a nude statue")
        app.click(first.binding.btnContinue)
        // NUMBER_GENERATE in the activity's private preferences counts the prompts sent.
        val sent = { app.activity.getPreferences(0).getInt("NUMBER_GENERATE", 0) }
        // step() === first requires the same fragment instance to return, with its view rebuilt.
        app.waitFor { sent() == 1 && step() === first && first.view != null }
        // a few seconds more: nothing is sent again
        repeat(10) { app.idle(500); Thread.sleep(100) }
        assertTrue(step() === first)
        assertEquals(1, sent())
    }

    @Test
    fun anEmptyFirstPromptGoesNowhere() {
        val first = firstPrompt()
        app.click(first.binding.btnContinue)
        app.idle(1000)
        assertEquals(app.context.getString(R.string.txt_empty_prompt), ShadowToast.getTextOfLatestToast())
        assertTrue(step() === first)
        // clickGenerate stays null, so no generate request was ever raised.
        assertNull(first.generateViewModel.clickGenerate.value)
    }
}
