/*
 * Pairs a prompt with an upscale setting that defaults to 4k; SerializedName pins the JSON keys so
 * renaming the properties leaves them unchanged.
 */
package com.caltabex.aiartgenerator.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpscaleData(
    @SerializedName("prompt")
    var prompt: String = "",
    @SerializedName("upscale")
    var upscale: String = "4k",
)
