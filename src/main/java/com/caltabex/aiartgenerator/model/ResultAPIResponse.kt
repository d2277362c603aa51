/*
 * Gson maps this response through SerializedName, because its keys contain hyphens that Kotlin
 * property names cannot.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName

data class ResultAPIResponse(
    @SerializedName("request-id")
    var requestId: String = "",
    @SerializedName("target-server")
    var targetServer: Int
)
