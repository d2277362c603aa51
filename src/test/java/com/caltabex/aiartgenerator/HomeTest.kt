/*
 * Checks the Home shell. Each of the five bottom tabs is tapped in turn and must show its page's
 * first screen, move the pager there, and select only its own icon and label. The empty Your Arts
 * page's button and the settings button are tried next. A second test closes the paywall that a
 * first launch raises. It then writes the banner's inputs straight into preferences and fields,
 * calls updateBannerVisibility, and reads off when the yearly upgrade banner is visible. Every tap
 * first advances the main looper's clock, so a debounce never swallows it.
 */
package com.caltabex.aiartgenerator

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.caltabex.aiartgenerator.ui.ai_editor_main.AiEditorMainFragment
import com.caltabex.aiartgenerator.ui.ai_filter.AIFilterMainFragment
import com.caltabex.aiartgenerator.ui.ai_filter.AiFilterFragment
import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsDialog
import com.caltabex.aiartgenerator.ui.discover.DiscoverFragment
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.generate.main.GenerateMainFragment
import com.caltabex.aiartgenerator.ui.history.HistoryFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J3: the Home shell, its five tabs and the upgrade banner. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val app = AppRule()

    /** The app's one tap debounce is global: no earlier test's tap may hold back this test's first one. */

    /** A user's tap, at least the debounce time after the one before. */
    private fun tap(view: View) {
        // Idling for 400 ms advances Robolectric's paused main-looper clock, so the gap between
        // taps is measured in looper time rather than wall time, and pending posts run before the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        view.performClick()
    }

    private fun home() = app.activity.supportFragmentManager.findFragmentById(R.id.root_layout) as HomeFragment

    /** The fragment the pager shows at [index] (FragmentStateAdapter tags its pages "f<id>"). */
    private fun page(index: Int): Fragment? = home().childFragmentManager.findFragmentByTag("f$index")

    @Test
    fun tabsSwitchThePages() {
        app.launch(onboardingFinished = true)
        val b = home().binding
        // Tabs and their icon and label pairs are listed in pager order 0 to 4, which the loop and
        // the first list rely on.
        val tabs = listOf(b.btnTabGenerate, b.btnTabAiFilter, b.btnTabAiEditor, b.btnTabDiscover, b.btnTabYourArts)
        val marks = listOf(b.icGenerate to b.tvGenerate, b.icAiFilter to b.tvAiFilter, b.icAiEditor to b.tvAiEditor,
            b.icDiscover to b.tvDiscover, b.icYourArt to b.tvYourArt)
        // the first screen of each page, in the tab order
        val first = listOf<(Fragment) -> Boolean>(
            { it is GenerateMainFragment && it.childFragmentManager.findFragmentById(R.id.root_layout) is GenerateFragment },
            { it is AIFilterMainFragment && it.childFragmentManager.findFragmentById(R.id.child_root_layout) is AiFilterFragment },
            { it is AiEditorMainFragment },
            { it is DiscoverFragment },
            // Your Arts is empty: it offers the way back to Generate
            { it is HistoryFragment && it.binding.layoutEmpty.isShown },
        )
        // Swiping is disabled, so only tab taps can change the page.
        assertTrue(b.viewPager.isUserInputEnabled.not())
        for (i in tabs.indices) {
            tap(tabs[i])
            // The page must be the expected first screen and also be resumed and shown; a page
            // that is created but off screen does not pass.
            app.waitFor { page(i)?.let { first[i](it) && it.isResumed && it.view?.isShown == true } == true }
            assertEquals(i, b.viewPager.currentItem)
            // Exactly one tab is marked; for example, at i = 2 only icAiEditor and tvAiEditor are
            // selected and the other eight views are not.
            marks.forEachIndexed { j, (icon, text) ->
                assertEquals(i == j, icon.isSelected)
                assertEquals(i == j, text.isSelected)
            }
        }
        // the empty Your Arts page's Generate button leads back to the Generate tab
        val history = page(4) as HistoryFragment
        tap(history.binding.btnGenerate)
        // The Generate button on the empty page moves the pager back to position 0.
        app.waitFor { b.viewPager.currentItem == 0 }
        assertTrue(b.icGenerate.isSelected && !b.icYourArt.isSelected)
        // the settings button opens the settings sheet
        tap(b.btnSettings)
        // The sheet is looked up by its tag, so this relies on SettingsDialog being shown under
        // the name SettingsDialog.
        app.waitFor { app.activity.supportFragmentManager.findFragmentByTag("SettingsDialog") is SettingsDialog }
    }

    private fun paywall() = app.activity.supportFragmentManager.findFragmentByTag("SubscribeFragment") as SubscribeFragment?

    @Test
    fun upgradeBannerRule() {
        app.launch(onboardingFinished = true)
        // a plain launch of an unpaid device brings the paywall up by itself; the user closes it
        app.waitFor { paywall() != null && app.prefs().contains("TIME_FIRST_USING") && app.prefs().contains("SHOW_YEARLY_AT_SECOND") }
        paywall()!!.dismiss()
        app.waitFor { paywall() == null }
        val home = home()
        // In seconds, the same unit banner writes into TIME_FIRST_USING.
        val now = System.currentTimeMillis() / 1000
        // Sets every input together (list status, first-use time, threshold in seconds, lifetime
        // purchase, subscription) and returns the button's visibility. The defaults give a first
        // use one hour ago against a 3600 s threshold.
        fun banner(status: StatusAndroidId = StatusAndroidId.NO_ADD, firstUse: Long = now - 3600, showAt: Long = 3600,
                   lifetime: Boolean = false, subscribed: Boolean = false): Int {
            // commit writes synchronously, so updateBannerVisibility reads the new values.
            app.prefs().edit().putInt("STATUS_ANDROID_ID", status.value).putLong("TIME_FIRST_USING", firstUse)
                .putLong("SHOW_YEARLY_AT_SECOND", showAt).commit()
            home.adDisabled = lifetime
            home.updateBannerVisibility(subscribed)
            return home.binding.btnUpgradeYearlyPlan.visibility
        }
        // shown only for an unlisted device without purchases, once the first use is long enough ago
        assertEquals(View.GONE, banner(status = StatusAndroidId.ADDED))
        assertEquals(View.GONE, banner(status = StatusAndroidId.ERROR))
        assertEquals(View.GONE, banner(lifetime = true))
        assertEquals(View.GONE, banner(subscribed = true))
        // A first use 3000 s ago is below the 3600 s threshold, so the banner stays hidden; the
        // default of 3600 s ago reaches it, and the last case shows.
        assertEquals(View.GONE, banner(firstUse = now - 3000))
        assertEquals(View.VISIBLE, banner())
        // the banner opens the subscribe sheet
        tap(home.binding.btnUpgradeYearlyPlan)
        app.waitFor { paywall() != null }
    }
}
