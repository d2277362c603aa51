/*
 * Carries fields under JWT claim key names; all are val, so values come only through the
 * constructor.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName

data class PayloadEnhance(
    @SerializedName("iss") val iss: String = "",
    @SerializedName("ist") val ist: String = "",
    @SerializedName("iat") val iat: Long = 0,
    @SerializedName("exp") val exp: Long = 0,
    @SerializedName("jti") val jti: String = "jwt_nonce",
)
