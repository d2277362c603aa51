/*
 * Wraps one mutable prompt string, serialized under the key prompt by convertDataToJson.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName

data class ReplaceData(
    @SerializedName("prompt") var prompt: String = "",
)
