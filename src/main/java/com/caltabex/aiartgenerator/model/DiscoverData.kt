/*
 * Describes one discover entry parsed by Gson, mixing snake_case keys with an image, a local
 * resource id and an aspect ratio.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * imageResource defaults to -1, and the ratio to 3 wide by 4 high, matching DataAPIRequest's
 * default "3:4".
 */
data class DiscoverData(
    val prompt: String = "",
    @SerializedName("negative_prompt")
    val negativePrompt: String = "",
    val image: String = "",
    @SerializedName("image_name")
    val imageName: String = "",
    val imageResource: Int = -1,
    @SerializedName("theme_id")
    val themeId: String = "",
    val theme: String = "",
    @SerializedName("short_prompt")
    val shortPrompt: String = "",
    @SerializedName("ratio_width")
    val ratioWidth: Int = 3,
    @SerializedName("ratio_height")
    val ratioHeight: Int = 4,
) : Serializable
