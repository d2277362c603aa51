/*
 * Builds multipart edit requests from a ReplaceImageData crop and mask. It sends them through
 * ApiService with a bearer access token and the App Check token, and routes each outcome into
 * EditImageViewModel LiveData. Erase and replace share submitMasked and hand the reply to
 * ImageGenerateCallback. Expand handles its own reply: it polls through requestExpandStatus and
 * retries a lost host once. Every submit clears isCancelled and stores the Call in requestCall, so
 * a cancel can reach the request and late replies post statusState instead of results.
 */
package com.caltabex.aiartgenerator.ui.edit_image

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import api.ApiService
import api.toQueryMap
import apiclient.ApiClientProvider
import app.ui.editimage.ImageGenerateCallback
import app.ui.editimage.ReplaceListener
import app.util2.AppUtils
import brarelor.callbacks.ApiResponseCallback
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ReplaceData
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.model.convertDataToJson
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.ByteArrayOutputStream

/*
 * The submits of the edit-image screen. Each sends the crop ("img", JPEG) and its mask ("mask", PNG,
 * white = the area to change) with the JSON fields to the worker at [endpoint]; the answer
 * (request id + target server) is then polled by EditImageViewModel.requestExpand (erase/replace,
 * pasted through the mask) or requestExpandStatus (expand).
 */

/** Multipart body of an edit job. */
internal fun editRequestBody(json: String, image: Bitmap, mask: Bitmap): MultipartBody {
    // The image goes as JPEG via AppUtils. The mask goes as PNG so its edges stay exact; lossless
    // PNG ignores the quality value of 100.
    val imageBytes = AppUtils.toJpegByteArray(image)
    val maskStream = ByteArrayOutputStream()
    mask.compress(Bitmap.CompressFormat.PNG, 100, maskStream)
    val maskBytes = maskStream.toByteArray()
    return MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("img", "image.jpg", imageBytes.toRequestBody("image/jpg".toMediaType(), 0, imageBytes.size))
        .addFormDataPart("mask", "mask.png", maskBytes.toRequestBody("image/png".toMediaType(), 0, maskBytes.size))
        .addPart(json.toRequestBody("application/json".toMediaType()))
        .build()
}

/** The caller's loosely typed parameter map as the result callbacks take it. */
internal fun anyParams(roomParams: LinkedHashMap<*, *>?): LinkedHashMap<String, Any?> {
    // Keys become strings and null keys are dropped, while values pass through untouched. For
    // example, {1 to 2, null to 3} gives {"1" to 2}.
    val params = LinkedHashMap<String, Any?>()
    roomParams?.forEach { (key, value) -> if (key != null) params[key.toString()] = value }
    return params
}

private fun stringParams(roomParams: LinkedHashMap<*, *>?): LinkedHashMap<String, String?> {
    val params = LinkedHashMap<String, String?>()
    // Works like anyParams, but values are turned into strings while null values stay null. For
    // example, {"n" to 5, "x" to null} gives {"n" to "5", "x" to null}.
    roomParams?.forEach { (key, value) -> if (key != null) params[key.toString()] = value?.toString() }
    return params
}

/** AI erase of the masked area. */
suspend fun eraseCoroutine(
    context: Context?,
    body: GenerateData?,
    data: ReplaceImageData?,
    viewModel: EditImageViewModel,
    endpoint: String,
    appCheckToken: String,
    roomParams: LinkedHashMap<*, *>?,
    callback: ReplaceListener? = null
) {
    // Erase carries no fields, so its JSON part is an empty object.
    submitMasked(0, context, body, data, viewModel, endpoint, appCheckToken, roomParams, "{}", callback)
}

/** AI replace of the masked area with the prompt carried in [body] (GenerateData.prompt). */
suspend fun replaceImageCoroutine(
    context: Context?,
    body: GenerateData?,
    data: ReplaceImageData?,
    viewModel: EditImageViewModel,
    endpoint: String,
    appCheckToken: String,
    roomParams: LinkedHashMap<*, *>?,
    callback: ReplaceListener? = null
) {
    // A missing body sends an empty prompt rather than failing.
    val json = ReplaceData(body?.prompt ?: "").convertDataToJson()
    submitMasked(1, context, body, data, viewModel, endpoint, appCheckToken, roomParams, json, callback)
}

private fun submitMasked(
    mode: Int,
    context: Context?,
    body: GenerateData?,
    data: ReplaceImageData?,
    viewModel: EditImageViewModel,
    endpoint: String,
    appCheckToken: String,
    roomParams: LinkedHashMap<*, *>?,
    json: String,
    callback: ReplaceListener?
) {
    val image = data?.mBitmapRectOriginalReplace
    val mask = data?.mBitmapRectMaskReplace
    // A missing crop, mask or context posts null to expandState, which the edit screen shows as an
    // error toast, and nothing is sent.
    if (data == null || image == null || mask == null || context == null) {
        viewModel.expandState.postValue(null)
        return
    }
    // Cleared before sending, so a cancel from an earlier request does not swallow this reply.
    viewModel.isCancelled = false
    val service = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
    val requestBody = editRequestBody(json, image, mask)
    val params = stringParams(roomParams)
    // Mode 0 picks submitErase and any other value picks submitReplace. The same mode goes to
    // ImageGenerateCallback together with the crop size.
    val call = if (mode == 0) {
        service.submitErase("Bearer ${AppUtils.getAccessToken()}", appCheckToken, requestBody, params.toQueryMap())
    } else {
        service.submitReplace("Bearer ${AppUtils.getAccessToken()}", appCheckToken, requestBody, params.toQueryMap())
    }
    // Stored so a cancel can reach the in-flight call. onRequestSent hands the caller the same
    // call object.
    viewModel.requestCall = call
    callback?.onRequestSent(call)
    call.enqueue(
        ImageGenerateCallback(
            mode, context, Size(image.width, image.height), body ?: GenerateData(), data, viewModel,
            appCheckToken, endpoint, params
        )
    )
}

/** AI expand: the expanded canvas with its mask; [time] counts the host lookups made so far. */
suspend fun expandCoroutine(
    callback: ReplaceListener?,
    data: ReplaceImageData,
    viewModel: EditImageViewModel,
    context: Context?,
    body: GenerateData?,
    appCheckToken: String,
    endpoint: String,
    roomParams: LinkedHashMap<*, *>?,
    time: Int
) {
    val image = data.mBitmapRectOriginalReplace
    val mask = data.mBitmapRectMaskReplace
    if (image == null || mask == null || context == null) {
        viewModel.expandState.postValue(null)
        return
    }
    viewModel.isCancelled = false
    val params = stringParams(roomParams)
    // Only the canvas size goes as JSON. For example, a 1024×768 canvas sends
    // {"width":1024,"height":768}.
    val json = "{\"width\":${image.width},\"height\":${image.height}}"
    val call = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
        .submitExpand("Bearer ${AppUtils.getAccessToken()}", appCheckToken, editRequestBody(json, image, mask), params.toQueryMap())
    viewModel.requestCall = call
    callback?.onRequestSent(call)
    val size = Size(image.width, image.height)
    call.enqueue(object : Callback<ResultAPIResponse> {
        override fun onResponse(call: Call<ResultAPIResponse>, response: Response<ResultAPIResponse>) {
            // A reply that arrives after a cancel posts statusState true instead of any result.
            if (viewModel.isCancelled) {
                viewModel.statusState.postValue(true)
                return
            }
            val result = response.body()
            when (response.code()) {
                200 -> if (result != null) {
                    // A 200 with a body starts polling with the returned request data. A 200 with
                    // an empty body counts as an error.
                    viewModel.requestExpandStatus(data, size, endpoint, result, appCheckToken, params)
                } else {
                    viewModel.expandState.postValue(null)
                }
                // A 403 posts outpaintState true, which the screen passes to EditImageCallback
                // code 1.
                403 -> viewModel.outpaintState.postValue(true)
                // The worker host is gone: look it up once more (ApiResponseCallback mode 2).
                404 -> if (time == 0) {
                    // The host lookup takes only non-null parameter values, so null-valued entries
                    // are dropped here. When time is already non-zero, a 404 is reported as an
                    // error instead of starting another lookup.
                    val nonNullParams = LinkedHashMap<String, String>()
                    params.forEach { (key, value) -> if (value != null) nonNullParams[key] = value }
                    @Suppress("UNCHECKED_CAST")
                    (ApiClientProvider.getClient("https://host.example/").create(ApiService::class.java)
                        .getServerHost() as Call<Any>)
                        .enqueue(ApiResponseCallback(viewModel, context, data, body ?: GenerateData(), appCheckToken, nonNullParams, time))
                } else {
                    viewModel.expandState.postValue(null)
                }
                else -> viewModel.expandState.postValue(null)
            }
        }

        override fun onFailure(call: Call<ResultAPIResponse>, t: Throwable) {
            // A network failure after a cancel still reports statusState; otherwise it is reported
            // as an error.
            if (viewModel.isCancelled) viewModel.statusState.postValue(true)
            else viewModel.expandState.postValue(null)
        }
    })
}

/** The expand result is not ready yet: wait a second, then poll again. */
suspend fun onResponseCoroutine(
    viewModel: EditImageViewModel,
    data: ReplaceImageData,
    size: Size,
    endpoint: String?,
    response: ResultAPIResponse,
    appCheckToken: String,
    params: LinkedHashMap<*, *>?
) {
    // Suspends the caller's coroutine. A cancel or a missing endpoint during the one-second wait
    // ends polling without posting anything.
    delay(1000)
    if (viewModel.isCancelled || endpoint == null) return
    viewModel.requestExpandStatus(data, size, endpoint, response, appCheckToken, params)
}
