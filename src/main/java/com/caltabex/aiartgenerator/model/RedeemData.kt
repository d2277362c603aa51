/*
 * Wraps a single required code string, serialized under the key code.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName

data class RedeemData(
    @SerializedName("code") val code: String
)
