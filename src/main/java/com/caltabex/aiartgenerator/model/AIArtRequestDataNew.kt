/*
 * Holds one image-generation request, which Gson maps to JSON under each @SerializedName key and
 * which can pass through Java serialization.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The defaults give a 512 by 512, 20-step request with seed 222, and Gson leaves a null strength
 * out of the JSON by default.
 */
data class AIArtRequestDataNew(
    @SerializedName("prompt")
    var prompt: String = "",
    @SerializedName("negative_prompt")
    var negativePrompt: String = "",
    @SerializedName("scale")
    var scale: Int = 7,
    @SerializedName("num_inference_steps")
    var step: Int = 20,
    @SerializedName("width")
    var width: Int = 512,
    @SerializedName("height")
    var height: Int = 512,
    @SerializedName("seed")
    var seed : Long = 222,
    @SerializedName("model_name")
    var modelName : String = "",
    @SerializedName("should_activate_token")
    var shouldActiveToken: Boolean = true,
    @SerializedName("strength")
    var strength: Float? = null,
    @SerializedName("scheduler")
    var scheduler: String = "euler_a",
    @SerializedName("upscale")
    var upscale: Boolean = true,
    @SerializedName("hide_nsfw")
    var hideNsfw: Boolean = true,
) : Serializable {

}
