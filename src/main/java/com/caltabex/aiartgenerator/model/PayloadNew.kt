/*
 * Carries only the iat and exp keys, both mutable and defaulting to 0.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName

data class PayloadNew(
    @SerializedName("iat") var iat: Long = 0,
    @SerializedName("exp") var exp: Long = 0,
)
