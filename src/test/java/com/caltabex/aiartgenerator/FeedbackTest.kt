/*
 * Checks where each face of the feedback popup leads. feedbackPopup launches the app and dismisses
 * the subscribe sheet if it came up. It then shows a FeedbackPopup directly with a support address
 * and a ReviewManager, so the review path can be swapped out. The normal and sad faces replace the
 * popup with the e-mail form, and the happy face replaces it with a rating popup. Noting wraps a
 * real or fake review manager and records the request task and whether the flow was launched, so
 * the test can tell a granted review from a refused one.
 */
package com.caltabex.aiartgenerator

import android.app.Activity
import android.view.View
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.testing.FakeReviewManager
import org.junit.Assert.assertFalse
import androidx.fragment.app.DialogFragment
import com.caltabex.feedbackpopup.ConfirmFeedbackPopup
import com.caltabex.feedbackpopup.ConfirmRatePopup
import com.caltabex.feedbackpopup.FeedbackPopup
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.google.android.play.core.review.ReviewManagerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J19: the feedback popup's three faces lead to the e-mail form or to the store rating. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @get:Rule val app = AppRule()

    private val fm get() = app.activity.supportFragmentManager

    /** The popup as the preview shows it after a first result. */
    private fun feedbackPopup(review: ReviewManager? = null): FeedbackPopup {
        app.launch(onboardingFinished = true)
        app.idle()
        (fm.findFragmentByTag(SubscribeFragment::class.simpleName) as? DialogFragment)?.dismiss()
        val popup = FeedbackPopup(app.activity, "support@studio.example", review ?: ReviewManagerFactory.create(app.activity), null)
        popup.show(fm, FeedbackPopup::class.simpleName)
        app.idle()
        return popup
    }

    private fun tap(popup: DialogFragment, id: Int) = app.click(popup.requireView().findViewById<View>(id)!!)

    @Test
    fun normalAndSadOpenTheFeedbackFormWhoseDismissSendsNothing() {
        // Each face gets a fresh activity, which is destroyed at the end of its pass through the
        // loop.
        for (face in listOf(R.id.btn_normal, R.id.btn_sad)) {
            tap(feedbackPopup(), face)
            assertNull(fm.findFragmentByTag(FeedbackPopup::class.simpleName))
            val form = fm.findFragmentByTag(ConfirmFeedbackPopup::class.simpleName) as ConfirmFeedbackPopup
            assertEquals("support@studio.example", form.email)
            tap(form, R.id.btn_dismiss)
            assertNull(fm.findFragmentByTag(ConfirmFeedbackPopup::class.simpleName))
            // Dismissing the form must not start any activity, so no e-mail is sent.
            assertNull(shadowOf(app.activity).nextStartedActivity)
            app.controller!!.pause().stop().destroy()
        }
        // The last activity was already destroyed inside the loop, so the controller reference is
        // cleared.
        app.controller = null
    }

    /** The Play review manager [real], noting the request and whether the review flow was launched. */
    class Noting(private val real: ReviewManager) : ReviewManager {
        var request: Task<ReviewInfo>? = null
        var launched = false
        /**
         * Keeps the task so the test can wait for it to complete and then check whether it
         * succeeded.
         */
        override fun requestReviewFlow(): Task<ReviewInfo> = real.requestReviewFlow().also { request = it }
        override fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void> {
            launched = true
            return real.launchReviewFlow(activity, info)
        }
    }

    /** Happy → rating popup → Rate: the review is asked for and, when granted, launched; the popups close. */
    private fun rate(review: Noting) {
        tap(feedbackPopup(review), R.id.btn_happy)
        // the rating popup is tagged with the form's name
        val rate = fm.findFragmentByTag(ConfirmFeedbackPopup::class.simpleName) as ConfirmRatePopup
        tap(rate, R.id.btn_rate)
        // The review request completes asynchronously. The idle that follows lets its completion
        // close both popups.
        app.waitFor { review.request?.isComplete == true }
        app.idle()
        assertTrue(fm.fragments.none { it is ConfirmRatePopup || it is FeedbackPopup })
    }

    @Test
    fun happyAsksForTheReviewWhichLaunchesOnlyWhenGranted() {
        // FakeReviewManager grants the request, so the flow must be launched.
        val granted = Noting(FakeReviewManager(app.context))
        rate(granted)
        assertTrue(granted.launched)
        app.controller!!.pause().stop().destroy()
        // without a Play Store the request fails: no review flow, nothing started
        val refused = Noting(ReviewManagerFactory.create(app.context))
        rate(refused)
        // The request completes unsuccessfully. In that case the popup must not launch the flow or
        // start any activity.
        assertFalse(refused.request!!.isSuccessful)
        assertFalse(refused.launched)
        assertNull(shadowOf(app.activity).nextStartedActivity)
    }
}
