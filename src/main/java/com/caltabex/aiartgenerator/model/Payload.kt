/*
 * Holds a prompt and generation settings, serialized under each SerializedName key, such as
 * num_inference_steps.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is var with a default; a default Gson omits strength while it is null.
 */
data class Payload(
    @SerializedName("prompt") var prompt: String = "",
    @SerializedName("strength") var strength: Float? = null,
    @SerializedName("scale") var scale: Float = 7f,
    @SerializedName("num_inference_steps") var numInferenceSteps: Int = 20,
    @SerializedName("width") var width: Int = 512,
    @SerializedName("height") var height: Int = 512,
    @SerializedName("seed") var seed: Long = 12345,
    @SerializedName("scheduler") var scheduler: String = "k_lms",
    @SerializedName("iat") var iat: Long = 0,
    @SerializedName("exp") var exp: Long = 0,
)
