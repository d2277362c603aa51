package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenerateData(
    var prompt : String = "",
    var promptTheme : String = "",
    @SerializedName("negative_prompt")
    var negativePrompt : String = "",
    var scale : Float = 7.0f,
    @SerializedName("num_inference_steps")
    var step : Int = 20,
    var width : Int = 3,
    var height : Int = 4,
    var seed : Long = 1L,
    var seedRandom : Boolean = true,
    @SerializedName("model_name")
    var modelName : String = "",
    @SerializedName("should_activate_token")
    var shouldActiveToken : Boolean = true,
    var inputImage : String = "",
    var strength: Float? = null,
    var themeId : String = "",
    var upscale: String? = null,
    var scheduler: String = "euler_a",
    var isRatioOriginal: Boolean = false
): Serializable
