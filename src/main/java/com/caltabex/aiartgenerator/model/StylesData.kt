/*
 * Describes a selectable style: image has no default and must always be supplied, Gson fills
 * imageName from the image_name key, and isSelected is the one mutable field.
 */
package com.caltabex.aiartgenerator.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class StylesData(
    val id: String = "",
    val name: String = "",
    val image:String,
    @SerializedName("image_name")
    val imageName: String = "",
    var isSelected:Boolean=false,
)
