package com.caltabex.aiartgenerator

import android.content.Context
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.onboarding.OnBoardingMainFragment
import com.caltabex.aiartgenerator.ui.splash.SplashFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeOnBoardingFragment
import org.junit.Assert.assertEquals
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
    fun freshInstallShowsOnboardingAndCreatesTheDeviceDocument() {
        val activity = app.launch()
        val onboarding = activity.supportFragmentManager
            .findFragmentByTag(OnBoardingMainFragment::class.java.name) as OnBoardingMainFragment
        // its first step is the splash; the onboarding paywall may already stand there once the data arrived
        val step = onboarding.childFragmentManager.findFragmentById(R.id.root_layout)
        assertTrue("$step", step is SplashFragment || step is SubscribeOnBoardingFragment)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.root_layout) is OnBoardingMainFragment)

        app.waitFor { app.document("onboarding", AppRule.DEVICE)?.get("referralCode") != null }
        val doc = app.document("onboarding", AppRule.DEVICE)!!
        // the device's country is US: {"US,CA": 5, "Default": 3} gives 5
        assertEquals(5L, doc["credits"])
        assertEquals(6, (doc["referralCode"] as String).length)
        assertEquals(5, app.prefs().getInt("FREE_CREDIT_OVERRIDE", -1))
        // Remote Config defaults reach the preferences
        assertEquals(86400L, app.prefs().getLong("SHOW_YEARLY_AT_SECOND", -1))
        assertTrue(app.prefs().getBoolean("show_paywall_at_onboarding", false))
    }

    @Test
    fun laterLaunchGoesHome() {
        val activity = app.launch(onboardingFinished = true)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.root_layout) is HomeFragment)
    }

    @Test
    fun freeCreditsForCountry() {
        val activity = app.launch(onboardingFinished = true)
        val json = """{"US,CA": 5, "DE": 2.5, "Default": 2}"""
        fun country(code: String?) = activity.getPreferences(Context.MODE_PRIVATE).edit().putString("COUNTRY_CODE", code).commit()

        country("")
        assertEquals(0, activity.getFreeCreditsForCountry(json))
        assertEquals(0, app.prefs().getInt("FREE_CREDIT_OVERRIDE", -1))
        country("ca")
        assertEquals(5, activity.getFreeCreditsForCountry(json))
        assertEquals(5, app.prefs().getInt("FREE_CREDIT_OVERRIDE", -1))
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
