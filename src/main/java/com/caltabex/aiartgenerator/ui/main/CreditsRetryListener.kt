package com.caltabex.aiartgenerator.ui.main

import com.google.android.gms.tasks.OnFailureListener

/**
 * Attempts 0 and 1 retry, so at most three fetches run. After the last failure observers see a
 * null currentItem; postValue allows this from any thread.
 */
class CreditsRetryListener(
    private val attempt: Int,                          // Stores the current retry attempt number
    private val viewModel: MainViewModel,              // Reference to the ViewModel for data operations
    private val androidId: String,                     // Unique Android device ID
    private val credits: Int                           // Number of credits to fetch
) : OnFailureListener {

    // Triggered when a fetch attempt fails
    override fun onFailure(exception: Exception) {

        // Check if the retry count is less than the maximum allowed attempts
        if (attempt < 2) {
            // Fetch credit data again if failure occurs and retry attempts remain
            viewModel.getDataCredits(
                androidId,                                         // Pass the device ID
                credits,                                           // Pass the number of credits
                attempt + 1                                        // Increment retry attempt count
            )
        } else {
            // If retry attempts are exhausted, assign null to `currentItem` in the ViewModel
            viewModel.currentItem.postValue(null)
        }
    }
}
