/*
 * Holds a generation result as a progress value, which defaults to 5, and an optional image
 * string.
 */
package com.caltabex.aiartgenerator.model

import androidx.annotation.Keep

@Keep
data class ResultEmptyResponse(
    var progress:Int=5,
    var image:String?=null,
)
