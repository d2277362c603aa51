/*
 * Drives the settings sheet under Robolectric the way a returning, unpaid user reaches it, and
 * checks that each control starts the intent, dialog or purchase it stands for. Tests enter
 * through the AppRule.openSettings extension at the end of the file. That extension launches past
 * onboarding, waits for the referral code and Home's paywall, closes the paywall and taps the
 * settings button. The private openSettings adds checks that the sheet starts unpaid. Started
 * activities are read through nextStarted, which takes them in start order, so steps within a test
 * must keep the order of their clicks.
 */
package com.caltabex.aiartgenerator

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.caltabex.aiartgenerator.ui.dialog.faqs.FAQsDialog
import faq.FaqAdapter
import com.android.billingclient.api.BillingClient
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeFragment
import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsDialog
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.caltabex.feedbackpopup.ConfirmFeedbackPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J18: the settings sheet from Home's settings button; each of its buttons opens what it names. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * JUnit 4 builds a new instance of the class for each test method, so each test gets its own
     * rule.
     */
    @get:Rule val app = AppRule()

    /** The click helper's debounce time is process-wide; each test starts on a fresh clock. */

    private val fm get() = app.activity.supportFragmentManager

    private fun openSettings(): SettingsDialog {
        val settings = app.openSettings()
        // an unpaid device: the upgrade card, no "manage subscription"
        app.idle(1000)
        // Unpaid state is the upgrade card shown and the manage button INVISIBLE, not GONE; after
        // a purchase the upgrade test expects GONE and VISIBLE instead.
        assertEquals(View.VISIBLE, settings.binding.layoutSubs.visibility)
        assertEquals(View.INVISIBLE, settings.binding.btnManageSub.visibility)
        return settings
    }

    /**
     * Robolectric removes each intent it returns here, so successive calls see successive starts;
     * if nothing was started, the declared non-null return type makes this throw at once.
     */
    private fun nextStarted(): Intent = shadowOf(app.activity).nextStartedActivity

    @Test
    fun buttonsOpenWhatTheyName() {
        val settings = openSettings()
        // openSettings returns only once this preference is non-empty; the six TextViews, read in
        // order, must spell it, e.g. "AB12CD" as "A", "B", "1", "2", "C", "D".
        val code = app.prefs().getString("REFERRAL_CODE", "")!!
        with(settings.binding) {
            assertEquals(code, listOf(tvCode1, tvCode2, tvCode3, tvCode4, tvCode5, tvCode6).joinToString("") { it.text })

            // copy: the code on the clipboard and the custom toast
            app.click(btnCopyReferral)
            val clipboard = app.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
            // The custom toast is a popup window, not a platform Toast, so it is taken from the
            // application's latest popup and recognised by its tv_toast view.
            val toast = shadowOf(app.activity.application).latestPopupWindow
            assertTrue(toast.isShowing)
            assertTrue(toast.contentView.findViewById<View>(R.id.tv_toast) != null)
            // The next click waits until the toast has hidden itself, which also checks that it
            // goes away without help.
            app.waitFor { !toast.isShowing }

            // share: a chooser over a text share holding the store link
            app.click(btnShareApp)
            val chooser = nextStarted()
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            // Only the package name as an id= parameter is required, so any link format that
            // carries it passes.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=" + app.context.packageName))

            // feedback: the feedback form, whose "write" opens an e-mail to the support address
            app.click(btnFeedback)
            // The feedback popup is tagged with its simple class name, the invite-code dialog
            // below with a literal; a renamed class or changed tag makes these casts fail on null.
            val feedback = fm.findFragmentByTag(ConfirmFeedbackPopup::class.simpleName) as ConfirmFeedbackPopup
            app.click(feedback.requireView().findViewById<View>(R.id.btn_write_feedback)!!)
            // The write button's e-mail arrives wrapped in another chooser; its mailto address is
            // read from the SENDTO intent's selector and must start with the popup's own email.
            val mail = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            assertTrue(mail.selector!!.dataString!!.startsWith("mailto:" + feedback.email))

            // enter code: the invite-code dialog
            app.click(btnEnterCode)
            val enter = fm.findFragmentByTag("EnterInviteCodeFragment") as EnterInviteCodeFragment
            app.click(enter.binding.btnSkipCode)
            // Skipping must remove the invite-code dialog from the activity's manager.
            assertEquals(null, fm.findFragmentByTag("EnterInviteCodeFragment"))

            app.click(btnClose)
            assertEquals(null, fm.findFragmentByTag(SettingsDialog::class.simpleName))
        }
    }

    /**
     * FAQsDialog with FaqAdapter: the settings sheet of the code has no FAQ button; the dialog's one
     * opener is the Advanced screen's FAQ button (Generate tab → Advanced), with the prompt guides.
     */
    @Test
    fun faqsListTheirEntriesAndOpenOneOnTap() {
        // Settings is opened only as the way to reach Home with its paywall closed; the sheet is
        // dismissed at once and plays no part here.
        app.openSettings().dismiss()
        app.click(app.activity.findViewById<View>(R.id.btn_advanced)!!)
        // The FAQ button exists only after the Advanced screen is built, so it is waited for
        // before the click.
        app.waitFor { app.activity.findViewById<View>(R.id.btn_faqs) != null }
        app.click(app.activity.findViewById<View>(R.id.btn_faqs)!!)
        // the Advanced screen sits inside AdvanceMainFragment: the dialog is on that one's manager
        fun faqsDialog(manager: FragmentManager = fm): FAQsDialog? = manager.fragments
            .firstNotNullOfOrNull { it as? FAQsDialog ?: if (it.isAdded) faqsDialog(it.childFragmentManager) else null }
        // The search goes depth first and enters only added fragments, since one that is not
        // attached throws when asked for its child manager; the first FAQsDialog found wins, and
        // null means none anywhere.
        val faqs = faqsDialog()!!
        val list = faqs.requireView().findViewById<RecyclerView>(R.id.ryc_faq)!!
        val adapter = list.adapter as FaqAdapter
        assertEquals(app.context.getString(R.string.txt_prompt_guides), faqs.requireView().findViewById<TextView>(R.id.tv_title)!!.text)
        assertEquals(listOf("Seed", "Step", "Prompt Strength", "Style", "Artist", "Finishing touches", "How to create nice arts?"),
            adapter.items.map { it.title })
        // An explicit measure and layout pass makes RecyclerView create and bind its rows, so row
        // 0 has a view holder to find.
        list.measure(0, 0); list.layout(0, 0, 1080, 1800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val content = row.findViewById<TextView>(R.id.tv_content)!!
        assertEquals(View.GONE, content.visibility)
        app.click(row)
        // The list is laid out again and row 0 looked up afresh, because the tap may rebind or
        // replace the holder; the earlier content view is not reused.
        list.measure(0, 0); list.layout(0, 0, 1080, 1800)
        val opened = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_content)!!
        assertEquals(View.VISIBLE, opened.visibility)
        // The text must be Seed's answer, which shows the opened row is the first entry.
        assertTrue(opened.text.startsWith("A random number"))
        app.click(faqs.requireView().findViewById<View>(R.id.btn_close)!!)
        assertEquals(null, faqsDialog())
    }

    @Test
    fun upgradeCardBuysAndManageSubscriptionTakesItsPlace() {
        val settings = openSettings()
        app.click(settings.binding.layoutSubs)
        var sheet: SubscribeFragment? = null
        // The sheet is looked up on every pass because it is added after the click, and counts as
        // ready only when its yearly price text is filled.
        app.waitFor {
            sheet = fm.findFragmentByTag(SubscribeFragment::class.simpleName) as SubscribeFragment?
            sheet?.view != null && sheet!!.binding.priceYearlyText.text.isNotEmpty()
        }
        // In SubscribeTest a buy without this ends with nothing acknowledged, and a buy with it is
        // acknowledged; it must be set before the buy click.
        BillingClient.setTestPurchase("com.caltabex.aiartgenerator.pros")
        app.click(sheet!!.binding.yearlyPrice)
        app.click(sheet!!.binding.buyButton)
        app.waitFor { !sheet!!.isAdded }
        // After the sheet is gone, a further idle(1000) comes before the visibilities are read.
        app.idle(1000)
        assertEquals(View.GONE, settings.binding.layoutSubs.visibility)
        assertEquals(View.VISIBLE, settings.binding.btnManageSub.visibility)

        app.click(settings.binding.btnManageSub)
        val intent = nextStarted()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The same store target as the subscribe sheet's subscription-center button.
        assertEquals("https://play.google.com/store/account/subscriptions", intent.dataString)
    }
}

/**
 * Home as a user finds it on a later launch: once the device has its referral code, Home's own
 * paywall comes up; the user closes it and taps the settings button.
 */
fun AppRule.openSettings(): SettingsDialog {
    // onboardingFinished = true lands on Home, as StartTest.laterLaunchGoesHome checks.
    launch(onboardingFinished = true)
    val fm = activity.supportFragmentManager
    // Both must hold in one pass: the referral code is stored and Home's paywall has been added,
    // so the paywall found next is never null.
    waitFor { prefs().getString("REFERRAL_CODE", "") != "" && fm.findFragmentByTag(SubscribeFragment::class.simpleName) != null }
    val paywall = fm.findFragmentByTag(SubscribeFragment::class.simpleName) as SubscribeFragment
    click(paywall.binding.closeButton)
    // The settings tap comes only after the paywall is no longer added.
    waitFor { !paywall.isAdded }
    click(activity.findViewById<View>(R.id.btn_settings)!!)
    // The lookup right after the click expects the dialog to be registered already; if it is not,
    // casting null throws.
    return fm.findFragmentByTag(SettingsDialog::class.simpleName) as SettingsDialog
}
