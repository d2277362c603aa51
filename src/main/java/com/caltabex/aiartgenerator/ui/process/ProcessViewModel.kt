/*
 * Starts image-generation requests against an endpoint chosen at call time and exposes the
 * outcomes through LiveData fields. Each callback is given this view model so it can use those
 * fields. Text requests send a single JSON part, while image requests also send the bitmap as a
 * JPEG form part. Every request is enqueued asynchronously with a callback that carries all the
 * arguments needed to carry on. Results are polled through callAPICheckResult, which
 * checkResultAfterDelay calls after a one-second wait. fetchEndpoints uses the default client
 * rather than one built for a specific endpoint.
 */
package com.caltabex.aiartgenerator.ui.process

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.ApiService
import apiclient.ApiClientProvider
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.model.convertDataToJson
import app.util2.AppUtils
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import endpointcallback.ResultEndpointCallback
import imagecallback.GenerateFromImageCallback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import textcallback.GenerateFromTextCallback

open class ProcessViewModel : ViewModel() {
    val resultEndpoint: MutableLiveData<Any> by lazy {
        MutableLiveData()
    }

    /**
     * This field is private, and callers reach it through getImageResult.
     */
    @get:JvmName("imageResultLiveData")
    private val imageResult: MutableLiveData<Any> by lazy {
        MutableLiveData()
    }
    val contentNSFW: MutableLiveData<Any> by lazy {
        MutableLiveData()
    }

    val statusAndroidIDAdded: MutableLiveData<StatusAndroidId?> by lazy {
        MutableLiveData()
    }
    fun fetchEndpoints() {
        // Uses the default client.
        val apiService = ApiClientProvider.getDefaultClient().create(ApiService::class.java)
        // If apiService is null, nothing is enqueued and no callback runs.
        val call = apiService?.getEndpoints()
        call?.enqueue(ResultEndpointCallback(this))
    }

    fun getImageResult(): MutableLiveData<Any> {
        return imageResult
    }

    fun generateFromText(
        generateData: GenerateData,
        context: Context?,
        endpoint: String,
        resultId: String,
        parentId: String,
        appCheckToken: String?,
        userTestQuery: Map<String, Any>
    ) {
        // An empty endpoint ends the call at once with null as the image result. Because this sets
        // value instead of posting, it must run on the main thread.
        if (endpoint.isEmpty()) {
            getImageResult().value = null
            return
        }

        // isProcessing is cleared before every new request.
        isProcessing = false

        // Prepare the request
        val themeData = AppUtils.getThemeData(context, generateData.themeId)
        // Without a context, the shape name falls back to "Square".
        val shapeName = context?.getString(R.string.txt_square) ?: "Square"
        val generateDataJson = generateData.convertDataToJson(themeData, shapeName = shapeName)
        // The body is a form-type multipart with one unnamed JSON part, built from the data, the
        // theme and the shape name.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addPart(generateDataJson.toRequestBody("application/json".toMediaType())).build()

        val bearerAccessToken = AppUtils.getAccessToken()

        // Make API call using the dynamic endpoint
        val apiService = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
        val call = apiService?.generateFromText(
            token = "Bearer $bearerAccessToken",
            appCheckToken = appCheckToken,
            requestBody = requestBody,
            userTestQuery
        )

        // The callback receives this view model and every request argument, so the response is
        // handled outside this method.
        call?.enqueue(GenerateFromTextCallback(this, context,endpoint, generateData, resultId, parentId, appCheckToken, userTestQuery))

    }

    fun generateFromImage(
        generateData: GenerateData,
        context: Context?,
        endpoint: String,
        inputBitmap: Bitmap,
        resultId: String,
        parentId: String,
        appCheckToken: String?,
        userTestQuery: Map<String, Any>
    ) {
        if (endpoint.isEmpty()) {
            getImageResult().value = null
            return
        }

        isProcessing = false

        // Prepare the request
        val themeData = AppUtils.getThemeData(context, generateData.themeId)
        val shapeName = context?.getString(R.string.txt_square) ?: "Square"
        val bearerAccessToken = AppUtils.getAccessToken()
        // isMultiPart = true is set for the JSON that travels alongside the image part.
        val generateDataJson = generateData.convertDataToJson(themeData, isMultiPart = true, shapeName = shapeName)
        val imageBytes = AppUtils.bitmapToBytes(inputBitmap)
        // The whole byte array, from offset 0 to its size, becomes the file body, declared as
        // image/jpg.
        val fileBody = imageBytes.toRequestBody("image/jpg".toMediaType(), 0, imageBytes.size)
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("img", "image.jpg", fileBody)
            .addPart(generateDataJson.toRequestBody("application/json".toMediaType())).build()

        // Make API call using the dynamic endpoint
        val apiService = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
        val call = apiService?.generateFromImage(
            token = "Bearer $bearerAccessToken",
            appCheckToken = appCheckToken,
            requestBody = requestBody,
            userTestQuery
        )

        // Unlike the text callback, this one is also given the input bitmap.
        call?.enqueue(GenerateFromImageCallback(this, context, endpoint, generateData, resultId, parentId, appCheckToken, userTestQuery, inputBitmap))
    }

    /**
     * Both generate methods set this to false before building their request.
     */
    var isProcessing: Boolean = false

    /**
     * Polls the state of a request that has already been accepted. The request is identified by
     * the response's requestId and targetServer, and the poll goes to the same endpoint.
     */
    fun callAPICheckResult(
        endpoint: String,
        generateData: GenerateData,
        context: Context,
        resultId: String,
        parentId: String,
        resultAPIResponse: ResultAPIResponse,
        appCheckToken: String,
        userTestQuery: Map<String, Any>,
        isLoading: Boolean,
        bitmapUrlResult: Bitmap?
    ) {
        // Unlike in the generate calls, this token is passed without a "Bearer " prefix.
        val bearerToken = AppUtils.getAccessToken()

        val apiService =
            ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
        val call = apiService?.getResult(
            token = bearerToken,
            appCheckToken = appCheckToken,
            resultAPIResponse.requestId,
            resultAPIResponse.targetServer,
            userTestQuery
        )
        // The cast requires this instance to be a GenerateViewModel. The query map is copied into
        // a LinkedHashMap whose values may be null.
        call?.enqueue(
            GenerateResultCallback(
                this as app.generate.GenerateViewModel,
                context,
                resultId,
                parentId,
                bitmapUrlResult,
                generateData,
                endpoint,
                resultAPIResponse,
                appCheckToken,
                LinkedHashMap<String, Any?>(userTestQuery),
                isLoading
            )
        )
    }
}
