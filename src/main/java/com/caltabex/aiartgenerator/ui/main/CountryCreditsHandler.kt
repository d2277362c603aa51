/*
 * Takes a pair of country code and credits JSON, saves a non-empty code to the activity's
 * preferences, then works out the free credits and requests credit data starting at attempt 0.
 */
package com.caltabex.aiartgenerator.ui.main

import android.content.Context

class CountryCreditsHandler(
    private val activity: MainActivity,
    private val androidId: String?
) : (Any?) -> Unit {
    override fun invoke(p1: Any?): Unit {
        val (countryCode, creditsJson) = p1 as Pair<*, *>
        if ((countryCode as String).isNotEmpty()) {
            activity.getPreferences(Context.MODE_PRIVATE).edit().apply {
                putString("COUNTRY_CODE", countryCode)
                apply()
            }
        }

        // This must run after the save, because getFreeCreditsForCountry reads COUNTRY_CODE back
        // from the same preferences, and apply() updates them in memory at once.
        val credit = activity.getFreeCreditsForCountry((creditsJson as String))
        activity.viewModel.getDataCredits(androidId!!, credit, 0)
        activity.creditsLoaded = true
        return Unit
    }

}
