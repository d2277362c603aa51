package com.caltabex.aiartgenerator.ui.main

/**
 * Runs after an update completes and fetches credits again, always starting the retry count at 0.
 */
class CreditsFetchCallback(
    private val viewModel: MainViewModel,  // Instance of MainViewModel to handle data operations
    private val androidId: String,        // Unique ID for the Android device to identify the user
    private val credits: Int              // Number of credits for free users
) : (Any?) -> Unit {

    // This method is invoked when the update action is completed
    override fun invoke(p1: Any?): Unit {
        // The update result carries no value; the cast only checks its type.
        val updatedValue = p1 as Void?

        // Call the method in `viewModel` to fetch user or credit data
        viewModel.getDataCredits(
            androidId,                            // Pass device ID for user identification
            credits,                              // Pass number of credits to fetch
            0                                     // Current retry attempt (initial count set to 0)
        )
        // This callback does not return any value
        return Unit
        }
    }
