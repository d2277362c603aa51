/*
 * Reacts, for ProcessFragment, to values published by the generation view model. Kind says which
 * stream the callback is attached to: 0 is the finished result or null, 1 a refused prompt, 2 the
 * generation host, 3 the device status, and any other kind a pair of purchase flags. A result
 * updates analytics and a success counter and stops the progress timer and animation. It then
 * either opens a new PreviewDiscoverFragment inside the parent ResultFragment, or updates the
 * existing preview and pops the back stack. Failures, refusals and rejected device checks end in
 * dismissProcess with a code for loadingListener, while a host, a SUCCESS status or an active
 * purchase calls startGeneration. Kind 3 and the pair kind cooperate through isPaused: EXISTED
 * sets it, and the next pair decides and clears it.
 */
package app.generate

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.core.content.edit
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionInflater

import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import com.caltabex.aiartgenerator.ui.process.ProcessFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId

import app.subscription.ActivityHelper

/**
 * kind must match the LiveData this instance observes, because p1 is cast differently in each
 * branch.
 */
class ProcessResultCallback(
    private val fragment: ProcessFragment,
    private val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val resultData = p1 as ResultData?
                val fragment = fragment
                if (resultData != null) {

                    // completionListener is told first, before any analytics, UI or navigation
                    // change below.
                    fragment.completionListener?.invoke(Unit)

                    // showCompleted is posted to the main looper, so it runs only after this
                    // invoke has returned, not before the steps below.
                    Handler(Looper.getMainLooper()).post(
                        Runnable { fragment.showCompleted() }
                    )
                    val shouldShowCredits = fragment.isOnboarding
                    val activity = fragment.activity as? MainActivity
                    if (activity != null) {
                        val credits = ActivityHelper.getCredits(activity)
                        val params = Bundle().apply {
                            putInt("credit_number", credits)
                            putBoolean("is_onboarding", shouldShowCredits)
                        }
                        activity.analytics.logEvent("generate_success", params)

                        // The counter is read before it is incremented; for example, a stored 2
                        // writes 3 and logs generate_3_success.
                        val preferences = activity.getPreferences(Context.MODE_PRIVATE)
                        val generateSuccess = preferences.getInt("NUMBER_GENERATE_SUCCESS", 0)

                        // apply writes asynchronously, and the event name uses the value computed
                        // here rather than a re-read.
                        with(activity.getPreferences(Context.MODE_PRIVATE).edit()) {
                            putInt("NUMBER_GENERATE_SUCCESS", generateSuccess + 1)
                            apply()
                            activity.analytics.logEvent(
                                "generate_${generateSuccess + 1}_success", Bundle()
                            )
                        }
                    }
                    // The timer and animation are nulled after stopping, so later code finds no
                    // instance to stop again.
                    fragment.progressTimer?.cancel()
                    fragment.progressTimer = null
                    fragment.frameAnimation?.stop()
                    fragment.frameAnimation = null
                    (fragment.activity as? MainActivity)?.analytics?.logEvent("stop_animation", Bundle())
                    (fragment.activity as? MainActivity)?.analytics?.logEvent(
                        "navigate_to_preview_discover",
                        Bundle()
                    )

                    val sharedElement = fragment.binding.imageResult
                    val sharedElementName = fragment.sharedElementName
                    val isShowProcess = fragment.isShowProcess
                    // When true, the result opens a fresh preview inside the parent
                    // ResultFragment. When false, an existing preview fragment is updated and the
                    // back stack is popped.
                    if (isShowProcess) {
                        val onboarding = fragment.isOnboarding
                        val previewFragment = PreviewDiscoverFragment()
                        previewFragment.arguments = Bundle().apply {
                            putSerializable("DISCOVER_DATA", null)
                            putString("SHARED_ELEMENT_NAME", sharedElementName)
                            putBoolean("IS_FROM_HISTORY", true)
                            putBoolean("IS_ON_BOARDING", onboarding)
                            putBoolean("IS_SHOW_DONE_BUTTON", true)
                            putBoolean("IS_SHOW_PROCESS", isShowProcess)
                            putSerializable("RESULT_DATA", resultData)
                        }


                        (fragment.parentFragment as? ResultFragment).let { resultFragment ->
                            if (resultFragment != null) {
                                // Transitions are set on both fragments before the transaction, so
                                // binding.imageResult can animate as the shared element.
                                fragment.sharedElementReturnTransition =
                                    TransitionInflater.from(resultFragment.requireContext())
                                        .inflateTransition(R.transition.change_image_transform)
                                fragment.exitTransition =
                                    TransitionInflater.from(resultFragment.requireContext())
                                        .inflateTransition(R.transition.fade)
                                previewFragment.sharedElementEnterTransition =
                                    TransitionInflater.from(resultFragment.requireContext())
                                        .inflateTransition(R.transition.change_image_transform)
                                previewFragment.enterTransition = TransitionInflater
                                    .from(resultFragment.requireContext())
                                    .inflateTransition(android.R.transition.fade)
                                resultFragment.childFragmentManager.beginTransaction()
                                    .apply {
                                        setReorderingAllowed(true)
                                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                        // Pairs the result image with the same name the preview
                                        // receives in SHARED_ELEMENT_NAME.
                                        addSharedElement(sharedElement, sharedElementName!!)
                                        replace(R.id.root_layout, previewFragment)
                                    }.commit()
                            }
                        }
                    } else {
                        // With no kept preview fragment, only the back-stack pop below happens.
                        val previewDiscoverFragment = fragment.previewFragment
                        if (previewDiscoverFragment != null) {
                            val onboarding = fragment.isOnboarding

                            // historyList is edited in place, and the adapter learns of it only
                            // through notifyDataSetChanged below.
                            val currentList = previewDiscoverFragment.historyList
                            previewDiscoverFragment.sharedElementName = sharedElementName
                            previewDiscoverFragment.isFromHistory = true

                            val newId = resultData.id
                            val oldId = previewDiscoverFragment.resultData?.id

                            // The same result is replaced in place, a new one goes to the top
                            if (oldId == newId) {
                                // If the matching id is absent from the list, nothing is replaced
                                // or added.
                                val index = currentList.indexOfFirst { it.id == newId }
                                if (index != -1) {
                                    currentList[index] = resultData
                                }
                            } else {
                                currentList.add(0, resultData)
                            }

                            previewDiscoverFragment.resultData = resultData
                            previewDiscoverFragment.isOnBoarding = onboarding

                            // Cập nhật UI
                            previewDiscoverFragment.historyAdapter?.notifyDataSetChanged()
                            previewDiscoverFragment.historyAdapter?.selectItem(resultData)

                            // Scrolls to the top, where a new result was inserted; this is skipped
                            // for an empty list.
                            if (currentList.isNotEmpty()) {
                                previewDiscoverFragment.binding.rycHistoryGenerate.scrollToPosition(0)
                            }

                            // A non-null discoverData means the fragment is in discover mode.
                            // Clearing it and swapping the controls (as the preview shows them for
                            // a result) switches it to result mode, and this block runs only on
                            // that first switch.
                            if (previewDiscoverFragment.discoverData != null) {
                                previewDiscoverFragment.discoverData = null
                                previewDiscoverFragment.binding.layoutButtonHistory.visibility = View.VISIBLE
                                previewDiscoverFragment.binding.layoutCopy.visibility = View.GONE
                                previewDiscoverFragment.binding.layoutFixAndEnhance.visibility = View.VISIBLE
                                previewDiscoverFragment.binding.btnClose.visibility = View.GONE
                                previewDiscoverFragment.binding.btnDone.visibility =
                                    if (onboarding) View.GONE else View.VISIBLE
                            }
                            // Shows the new result's image, its strip and resolution.
                            previewDiscoverFragment.loadImageFile(resultData)
                        }
                        // Pops the parent manager's back stack even when previewFragment is null.
                        fragment.parentFragmentManager.popBackStack()
                    }

                    // Outside onboarding, free mode sets IS_DELAY_GENERATE once. Free mode
                    // defaults to true when unset, and so does a missing activity, which then
                    // writes nothing. An already set flag is left alone.
                    if (!fragment.isOnboarding) {
                        val isFreeMode = fragment.activity?.getPreferences(Context.MODE_PRIVATE)
                            ?.getBoolean("IS_FREE_MODE", true) ?: true

                        if (isFreeMode) {
                            val isDelayGenerate = fragment.activity?.getPreferences(Context.MODE_PRIVATE)
                                ?.getBoolean("IS_DELAY_GENERATE", false) ?: false

                            if (!isDelayGenerate) {
                                fragment.activity?.getPreferences(Context.MODE_PRIVATE)
                                    ?.edit {
                                        putBoolean("IS_DELAY_GENERATE", true)
                                    }
                            }
                        }
                    }
                } else {
                    // A null result logs generate_failed with the same credit and onboarding
                    // parameters a success uses.
                    val shouldShowCredits = fragment.isOnboarding
                    val activity = fragment.activity as? MainActivity
                    if (activity != null) {
                        val credits = ActivityHelper.getCredits(activity)
                        val params = Bundle().apply {
                            putInt("credit_number", credits)
                            putBoolean("is_onboarding", shouldShowCredits)
                        }
                        activity.analytics.logEvent("generate_failed", params)
                    }

                    // With forceTokenRefresh set, the failure ends the screen with code 0;
                    // otherwise generation restarts through startGeneration(true).
                    if (fragment.forceTokenRefresh) {
                        fragment.loadingListener?.invoke(0)
                        fragment.dismissProcess()
                    } else {
                        fragment.startGeneration(true)
                    }
                }
            }

            1 -> {
                // loadingListener gets 403 for a refused prompt before the screen is dismissed.
                fragment.loadingListener?.invoke(403)
                fragment.dismissProcess()
            }

            2 -> {
                val appId = p1 as String?
                val fragment = this.fragment
                // shouldAnimate gates the host, so only a host arriving while it is set starts
                // generation; it is cleared right after startGeneration.
                if (fragment.shouldAnimate) {
                    // An empty host stores the default base URL, and any other host becomes an
                    // https URL with a trailing slash.
                    fragment.activity?.let { activity ->
                        ActivityHelper.setEndPoint(
                            activity,
                            if (appId!!.isEmpty()) "https://studio.example/" else "https://$appId/"
                        )
                    }
                    fragment.startGeneration(false)
                    fragment.shouldAnimate = false
                }
            }

            3 -> {
                val status = p1 as StatusAndroidId?
                val fragment = this.fragment
                // The status is saved first and then read back, so the switch acts on the stored
                // value. With no activity the read is null and falls to the else branch.
                fragment.activity?.let { activity ->
                    ActivityHelper.setStatusAndroidId(activity, status!!)
                }
                val currentStatus = fragment.activity?.let { activity ->
                    ActivityHelper.getStatusAndroidId(activity)
                }
                when (currentStatus) {
                    StatusAndroidId.SUCCESS -> fragment.startGeneration(false)
                    // EXISTED pauses instead of deciding; the purchase pair handled in the last
                    // branch then resumes or dismisses.
                    StatusAndroidId.EXISTED -> {
                        fragment.isPaused = true
                        fragment.resultViewModelLazy.value.endBillingConnection()
                    }

                    else -> {
                        fragment.dismissProcess()
                        fragment.loadingListener?.invoke(0)
                    }
                }
            }

            else -> {
                // Expects a Pair of two Booleans, and ignores it unless isPaused is set, as the
                // EXISTED branch does.
                val (isSubscribed, hasPurchased) = p1 as Pair<*, *>
                val fragment = this.fragment
                if (fragment.isPaused) {
                    // Either flag being true resumes generation; for example, (false, true) starts
                    // it, while (false, false) dismisses with code 0.
                    if (isSubscribed as Boolean || hasPurchased as Boolean) {
                        fragment.startGeneration(false)
                    } else {
                        fragment.dismissProcess()
                        fragment.loadingListener?.invoke(0)
                    }
                    // isPaused is cleared in both outcomes, so a later pair value does nothing.
                    fragment.isPaused = false
                }
            }
        }
    }
}
