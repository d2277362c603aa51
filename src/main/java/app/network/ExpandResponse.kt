package app.network

import com.google.gson.annotations.SerializedName

/**
 * Worker-host answer of ApiService.getWorkerHost / fetchConfig / getEndpoints: `{"host": "…"}`, a host
 * name the caller turns into "https://<host>/". Empty when the server names none.
 */
data class ExpandResponse(
    @SerializedName("host") val host: String = ""
)
