/*
 * Holds a currency's code, numeric code, name and rate, with empty or zero defaults.
 */
package com.caltabex.aiartgenerator.model

import androidx.annotation.Keep

@Keep
data class USDRateData(
    val code:String="",
    val numericCode:String="",
    val name:String="",
    val rate:Double=0.0,
)
