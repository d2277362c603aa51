/*
 * Launches the activity under Robolectric in three starting states and checks where each one
 * lands. A fresh install goes to onboarding, a device whose onboarding document exists goes to the
 * onboarding paywall, and a finished onboarding goes to Home. A last test calls
 * getFreeCreditsForCountry directly against one JSON table to show how a country code picks its
 * free credits. Preferences are read with sentinel defaults such as -1 or false, so a value that
 * was never written cannot pass for one that was.
 */
package com.caltabex.aiartgenerator

import android.content.Context
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.onboarding.OnBoardingMainFragment
import com.caltabex.aiartgenerator.ui.splash.SplashFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeOnBoardingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1: the start, fresh and later, and the free credits a device's country gets. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val app = AppRule()

    @Test
    fun freshInstallShowsOnboardingAndDefersTheDeviceDocument() {
        val activity = app.launch()
        val onboarding = activity.supportFragmentManager
            .findFragmentByTag(OnBoardingMainFragment::class.java.name) as OnBoardingMainFragment
        // Two levels share the id: onboarding fills the activity's root_layout and holds the
        // splash in its own child manager.
        assertTrue(onboarding.childFragmentManager.findFragmentById(R.id.root_layout) is SplashFragment)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.root_layout) is OnBoardingMainFragment)

        // the free credits are known, but a new device's document waits for the end of onboarding
        app.waitFor { app.prefs().getInt("FREE_CREDIT_OVERRIDE", -1) == 5 && activity.creditsLoaded }
        // The idle after the wait gives a document write time to happen, so the null means
        // onboarding has not created it, not that it is still pending.
        app.idle(1000)
        assertNull(app.document("onboarding", AppRule.DEVICE))
        // Remote Config defaults reach the preferences
        assertEquals(86400L, app.prefs().getLong("SHOW_YEARLY_AT_SECOND", -1))
        assertTrue(app.prefs().getBoolean("show_paywall_at_onboarding", false))
    }

    /** A device that went through onboarding before (its document exists) skips it, unpaid to the paywall. */
    @Test
    fun knownDeviceSkipsOnboarding() {
        // The document exists with 2 credits before launch.
        app.onboardedBefore(credits = 2)
        app.launch()
        app.waitFor { app.find<SubscribeOnBoardingFragment>()?.view != null }
        assertTrue(app.prefs().getBoolean("FINISH_ON_BOARDING", false))
        // 2 here comes from that document, not from a default.
        assertEquals(2, app.prefs().getInt("CREDITS", -1))
    }

    @Test
    fun laterLaunchGoesHome() {
        val activity = app.launch(onboardingFinished = true)
        // Checked with no wait: a finished onboarding puts Home in root_layout during launch.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.root_layout) is HomeFragment)
    }

    @Test
    fun freeCreditsForCountry() {
        val activity = app.launch(onboardingFinished = true)
        val json = """{"US,CA": 5, "DE": 2.5, "Default": 2}"""
        // Writes to the activity's own preferences with commit, which stores the value before the
        // next call reads it.
        fun country(code: String?) = activity.getPreferences(Context.MODE_PRIVATE).edit().putString("COUNTRY_CODE", code).commit()

        // An empty code gives 0, not Default's 2 as an unknown code does, and stores 0 as the
        // override.
        country("")
        assertEquals(0, activity.getFreeCreditsForCountry(json))
        assertEquals(0, app.prefs().getInt("FREE_CREDIT_OVERRIDE", -1))
        // Keys may list several countries split by commas, and case is ignored: "ca" matches
        // "US,CA" and gives 5.
        country("ca")
        assertEquals(5, activity.getFreeCreditsForCountry(json))
        assertEquals(5, app.prefs().getInt("FREE_CREDIT_OVERRIDE", -1))
        // FR has no entry, so Default gives 2; it is also stored, which is why the override still
        // reads 2 after DE below.
        country("FR")
        assertEquals(2, activity.getFreeCreditsForCountry(json))
        // a value that is no whole number gives 0 and leaves the stored override
        country("DE")
        assertEquals(0, activity.getFreeCreditsForCountry(json))
        assertEquals(2, app.prefs().getInt("FREE_CREDIT_OVERRIDE", -1))
        // no entry and no Default
        assertEquals(0, activity.getFreeCreditsForCountry("""{"US": 5}"""))
    }
}
