/*
 * Holds the parameters of an image-generation request for Gson, which writes them under snake_case
 * keys.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Defaults are seed 1, version 2 and ratio "3:4", and the four optional tuning fields start null;
 * the property scale maps to the key cfg_scale.
 */
data class DataAPIRequest(
    @SerializedName("prompt")
    var prompt: String = "",

    @SerializedName("negative_prompt")
    var negative_prompt: String = "",

    @SerializedName("theme")
    var theme: String = "",

    @SerializedName("seed")
    var seed: Long = 1,

    @SerializedName("version")
    var version: Int = 2,

    @SerializedName("ratio")
    var ratio: String = "3:4",

    @SerializedName("upscale")
    var upscale: String? = null,

    @SerializedName("denoising_strength")
    var deNoisingStrength: Float? = null,

    @SerializedName("refine")
    var refine: Float? = null,

    @SerializedName("cfg_scale")
    var scale: Float? = null
) : Serializable
