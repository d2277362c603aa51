/*
 * Declares the backend's Retrofit calls and a helper that cleans their query maps. A caller first
 * asks one of the host lookups for a worker host and builds a client for it. It then posts a
 * multipart job to a submit call and polls a result call with the request id from the submit
 * answer, plus the target server on the shared result path. Submit and poll calls all carry the
 * same nullable pair of headers, whose names live in the companion. Query maps should go through
 * toQueryMap first, because Retrofit rejects a query map with a null key or value.
 */
package api

import app.network.ExpandResponse
import com.caltabex.aiartgenerator.model.AndroidIdResponse
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The app's backend. Every job follows one pattern: ask for a worker host, submit the job to
 * "https://<host>/" (answer: [ResultAPIResponse] with request-id and target-server), then poll the
 * result every second until the body is `image/…`; any other 200 body means "not ready yet".
 * 403 = missing/expired token or no quota, 404 on submit = worker host gone (look it up again),
 * 404 on poll = unknown request id.
 *
 * Submit bodies are multipart/form-data: a JSON part with the job's fields (e.g.
 * GenerateData.convertDataToJson, ReplaceData / UpscaleData.convertDataToJson) and, for jobs on an
 * image, the picture as part "img" (and the mask as part "mask"). The query maps carry
 * BaseFragment.getAnalyticsParams() ({"debug": "1"} when signed in).
 */
interface ApiService {

    // ---- worker-host lookup (one call under three names) ----

    /** Worker host as JSON `{"host": "…"}`. */
    @GET("host")
    fun getWorkerHost(): Call<ExpandResponse>

    /** Worker host as plain text. */
    @GET("host/text")
    fun getServerHost(): Call<ResponseBody>

    /** Worker host as plain text (edit-image screen). */
    @GET("host/text")
    fun getExpandHost(): Call<ResponseBody>

    /** Generation host as `{"host": "…"}`. */
    @GET("config")
    fun fetchConfig(): Call<ExpandResponse>

    /** Generation endpoint host as `{"host": "…"}`. */
    @GET("endpoints")
    fun getEndpoints(): Call<ExpandResponse>

    /** Whether the backend knows this device id already (it went through onboarding): `{"valid": true|false}`. */
    @GET("android-id")
    fun getAndroidId(@Query("android_id") androidId: String): Call<AndroidIdResponse>

    // ---- submit ----

    @POST("generate/text")
    fun generateFromText(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Body requestBody: RequestBody,
        @QueryMap userTestQuery: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResultAPIResponse>

    /**
     * Differs from generateFromText only in its path; whether a picture travels with the job
     * depends on the body the caller builds. A null token or app-check value leaves that header
     * out, since Retrofit skips headers whose value is null.
     */
    @POST("generate/image")
    fun generateFromImage(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Body requestBody: RequestBody,
        @QueryMap userTestQuery: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResultAPIResponse>

    /** Refine the sent image ("img") with the JSON part's prompt. */
    @POST("refine")
    fun submitRefine(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Body requestBody: RequestBody,
        @QueryMap extras: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResultAPIResponse>

    /** Upscale the sent image ("img") to the JSON part's `upscale` (720p, 1080p, 2k, 4k). */
    @POST("upscale")
    fun submitUpscale(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Body requestBody: RequestBody,
        @QueryMap extras: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResultAPIResponse>

    /** Fill the masked area ("mask", white = fill) of "img" from its surroundings. */
    @POST("erase")
    fun submitErase(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Body requestBody: RequestBody,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResultAPIResponse>

    /** Like erase, the new content following the JSON part's prompt. */
    @POST("replace")
    fun submitReplace(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Body requestBody: RequestBody,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResultAPIResponse>

    /**
     * Fill the new area of "img", the enlarged canvas with the picture in place, where the
     * same-size "mask" is white (the JSON part carries the canvas width and height).
     */
    @POST("expand")
    fun submitExpand(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Body requestBody: RequestBody,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResultAPIResponse>

    // ---- poll (one call under three names, plus refine and upscale) ----

    @GET("result")
    fun getResult(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Query("request_id") requestId: String,
        @Query("target_server") targetServer: Int,
        @QueryMap userTestQuery: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseBody>

    /**
     * Builds the same request as getResult, because only the annotations reach the URL and
     * parameter names do not. target_server is sent as the decimal form of the Int.
     */
    @GET("result")
    fun requestResult(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Query("request_id") requestId: String,
        @Query("target_server") targetServer: Int,
        @QueryMap preferences: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseBody>

    /**
     * A third name for the same poll; any of the three called with the same arguments yields the
     * identical URL and headers.
     */
    @GET("result")
    fun checkResult(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Query("request_id") requestId: String,
        @Query("target_server") targetServer: Int,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseBody>

    /**
     * Refine results have their own path and no target_server parameter, so the request id and
     * extras alone identify the job.
     */
    @GET("refine/result")
    fun checkRefine(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Query("request_id") requestId: String,
        @QueryMap extras: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseBody>

    /**
     * Same shape as checkRefine on the upscale path; the id must come from submitUpscale, since
     * this path is separate from the shared result path and the refine path.
     */
    @GET("upscale/result")
    fun checkUpscale(
        @Header(AUTHORIZATION) token: String?,
        @Header(APP_CHECK) appCheckToken: String?,
        @Query("request_id") requestId: String,
        @QueryMap extras: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseBody>

    /**
     * Constants, so the annotations and any code that reads these headers share one spelling;
     * const values are allowed as annotation arguments.
     */
    companion object {
        const val AUTHORIZATION = "Authorization"
        const val APP_CHECK = "X-Firebase-AppCheck"
    }
}

/**
 * Turns a caller's (possibly null, loosely typed) parameter map into a query map Retrofit accepts:
 * String keys, no null keys or values.
 */
fun Map<*, *>?.toQueryMap(): Map<String, Any> {
    // LinkedHashMap keeps the caller's iteration order, and Retrofit writes query map entries in
    // that order.
    val query = LinkedHashMap<String, Any>()
    // Keys are turned into strings, so a key 1 and a key "1" land on the same entry and the later
    // value wins. Null entries are dropped: {"debug": "1", "x": null} gives {"debug": "1"}, and a
    // null map gives an empty one.
    this?.forEach { (key, value) -> if (key != null && value != null) query[key.toString()] = value }
    return query
}
