package com.caltabex.aiartgenerator.model

import com.google.gson.Gson
import com.caltabex.aiartgenerator.R
import app.util2.AppUtils

/**
 * Strength is scaled down from a percentage: 30 sends strength 0.3 or inverse_strength 0.7. A
 * disabled value stays null, which Gson leaves out by default. The theme's model name replaces
 * this data's own model name.
 */
fun GenerateData.convertDataToJson(
    theme: ThemeData? = null,
    inverseStrength: Boolean = false,
    withStrength: Boolean = false,
    square: String
) = Gson().toJson(
    DataAPIRequest(
        prompt = prompt,
        negative_prompt = negativePrompt,
        model_name = theme?.modelName ?: modelName,
        seed = seed,
        nums_image = 2,
        aspect_ratio_output = if (isRatioOriginal) {
            RatioData(
                name = "original",
                icon = R.drawable.ic_original,
                ratioWidth = width,
                ratioHeight = height
            )
        } else {
            // Width/height must equal an entry's ratio exactly as floats, so 512x768 matches a 2:3
            // entry. With no match, "3:4" is sent.
            AppUtils.getRatioList(square).find { ratio ->
                ratio.ratioWidth.toFloat() / ratio.ratioHeight.toFloat() == width.toFloat() / height.toFloat()
            }
        }?.nameValue ?: "3:4",
        upscale = upscale,
        inverse_strength = if (inverseStrength) strength?.let { (100 - it) / 100 } else null,
        strength = if (withStrength) strength?.div(100) else null,
        scale = scale,
    )
).toString()

fun ResultData.toGenerateData() = GenerateData(
    scale = this.scale,
    seed = this.seed,
    modelName = this.modelName,
    shouldActiveToken = this.shouldActiveToken,
    strength = this.strength,
    themeId = this.themeId,
)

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
