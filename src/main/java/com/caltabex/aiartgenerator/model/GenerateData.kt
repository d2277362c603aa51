/*
 * Holds the image-generation settings and turns them into a JSON request body. convertDataToJson
 * copies the fields into a DataAPIRequest and serializes it with Gson. It takes the model from a
 * given theme and resolves width and height into a ratio name through AppUtils.getRatioList. The
 * two ResultData converters rebuild settings from a past result: one leaves the prompts empty and
 * one copies them.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import com.google.gson.Gson
import com.caltabex.aiartgenerator.R
import app.util2.AppUtils

/**
 * Width and height are ratio parts rather than pixels; they are read as width:height, and the 3
 * and 4 defaults match the "3:4" fallback. The SerializedName keys apply only when this class
 * itself is serialized, not to the DataAPIRequest body.
 */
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

/**
 * Strength is scaled down from a percentage: with an input image (isMultiPart) 30 sends
 * denoising_strength 0.7. Otherwise it stays null, which Gson leaves out by default. The theme's
 * model name replaces this data's own model name.
 */
fun GenerateData.convertDataToJson(
    theme: ThemeData? = null,
    isMultiPart: Boolean = false,
    shapeName: String
) = Gson().toJson(
    DataAPIRequest(
        prompt = prompt,
        negative_prompt = negativePrompt,
        theme = theme?.modelName ?: modelName,
        seed = seed,
        ratio = if (isRatioOriginal) {
            // For example, width 2 and height 3 give the value "2:3" whether or not the list has
            // that shape.
            RatioData(
                name = "original",
                nameValue = "$width:$height",
                imageId = R.drawable.ic_original,
                ratioWidth = width,
                ratioHeight = height
            )
        } else {
            // The quotients are compared exactly, and the first matching entry wins. For example,
            // 3 and 4 give 0.75 and match a "3:4" entry. If nothing matches, find returns null and
            // "3:4" is sent.
            AppUtils.getRatioList(shapeName).find { ratio ->
                ratio.ratioWidth.toFloat() / ratio.ratioHeight.toFloat() == width.toFloat() / height.toFloat()
            }
        }?.nameValue ?: "3:4",
        upscale = upscale,
        deNoisingStrength = if (isMultiPart) strength?.let { (100 - it) / 100 } else null,
        scale = scale,
    )
).toString()

/**
 * Only the model settings are copied. The prompts, width, height and scheduler keep their
 * defaults, so the ratio falls back to 3:4.
 */
fun ResultData.toGenerateData() = GenerateData(
    scale = this.scale,
    seed = this.seed,
    modelName = this.modelName,
    shouldActiveToken = this.shouldActiveToken,
    strength = this.strength,
    themeId = this.themeId,
)

/**
 * This is like toGenerateData, but it also keeps the prompt and negative prompt from the result.
 */
fun ResultData.toGenerateDataEdit() = GenerateData(
    prompt = this.prompt,
    negativePrompt = this.negativePrompt,
    scale = this.scale,
    seed = this.seed,
    modelName = this.modelName,
    shouldActiveToken = this.shouldActiveToken,
    strength = this.strength,
    themeId = this.themeId,
)
