/*
 * Describes a theme as prompt, negative prompt, cfg scale (default 7) and model settings, plus
 * mutable selection, before, after and logo fields; a default-built instance is named No Theme,
 * and Serializable lets it pass whole through Java serialization.
 */
package com.caltabex.aiartgenerator.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class ThemeData(
    val id: String = "",
    val name: String = "No Theme",
    val image: String = "",
    val prompt: String = "",
    @SerializedName("negative_prompt")
    val negativePrompt: String = "",
    @SerializedName("cfg_scale")
    val cfgScale: Int = 7,
    val model: String = "",
    @SerializedName("model_name")
    val modelName: String = "",
    var isSelected: Boolean = false,
    var before: String = "",
    var after: String = "",
    var logo: String = "",
) : Serializable
{}
