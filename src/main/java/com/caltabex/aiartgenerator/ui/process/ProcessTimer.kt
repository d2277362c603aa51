/*
 * Counts down interval milliseconds and acts only in onFinish, since onTick does nothing. For a
 * valid check outside onboarding it reads the device status through ActivityHelper. That status
 * starts generation, pauses and ends the billing connection, or sends the ANDROID_ID to the
 * process view model. In every other case it starts generation directly.
 */
package com.caltabex.aiartgenerator.ui.process

import android.os.CountDownTimer
import android.provider.Settings
import app.subscription.ActivityHelper
import com.caltabex.aiartgenerator.utils.StatusAndroidId

class ProcessTimer(
    interval: Long,
    private val fragment: ProcessFragment
) :
    CountDownTimer(interval, 1) {
    override fun onTick(millisUntilFinished: Long) {

    }

    override fun onFinish() {
        if (fragment.isCheckValid && !fragment.isOnboarding) {
            // When the fragment is detached, the process is dismissed and 0 goes to the loading
            // listener.
            if (fragment.context == null) {
                fragment.dismissProcess()
                fragment.loadingListener?.invoke(0)
            } else {
                val device = Settings.Secure.getString(
                    fragment.requireContext().contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                // A null activity gives a null status, which falls into the else branch.
                val result = fragment.activity?.let { ActivityHelper.getStatusAndroidId(it) }
                when (result) {
                    StatusAndroidId.Success -> {
                        fragment.startGeneration(false)
                    }
                    StatusAndroidId.StopVPN -> {
                        fragment.isPaused = true
                        fragment.viewModel.endBillingConnection()
                    }
                    else -> {
                        // Unknown or missing status: check the device against Firestore
                        fragment.getProcessViewModel().getDataFireStore(device!!)
                    }
                }
            }
        } else {
            fragment.startGeneration(false)
        }
        // Cancelling after finishing keeps the timer from being reused while still running.
        this.cancel()
    }
}
