package app.generate

import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.ui.process.GenerateResultCallback
import com.caltabex.aiartgenerator.ui.process.ProcessViewModel
import com.caltabex.aiartgenerator.utils.StatusAndroidId

import apiclient.ApiClientProvider

import api.ApiService
import api.toQueryMap
import callbacks.ResponseCallback

/**
 * The Process screen's view model: the request, polling and result LiveData of ProcessViewModel
 * (its base), under the names ProcessFragment and its callbacks read.
 */
class GenerateViewModel : ProcessViewModel() {
    var loading = false

    /** Generation host from an endpoint lookup (ProcessResultCallback 2). */
    val endpointHost: MutableLiveData<Any>
        get() = resultEndpoint
    /** ResultData of a finished generation, or null for a failure (ProcessResultCallback 0). */
    val resultLiveData: MutableLiveData<Any>
        get() = getImageResult()
    /** true when the server refused the prompt with 403 (ProcessResultCallback 1). */
    val promptRefused: MutableLiveData<Any>
        get() = contentNSFW
    /** users/{ANDROID_ID} status read for the device check (ProcessResultCallback 3). */
    val cacheHolder: MutableLiveData<StatusAndroidId?>
        get() = statusAndroidIDAdded

    /** Resend of the request being made; used once per screen, after a network failure. */
    private var retryRequest: ((Any?) -> Unit)? = null
    private var retryUsed = false

    /** The retry of the current request the first time it is asked for, null afterwards. */
    fun takeRetry(): ((Any?) -> Unit)? {
        if (retryUsed) return null
        retryUsed = true
        return retryRequest
    }

    /** Text to image: [retry] resends it (see [takeRetry]); the answer goes to [resultLiveData]. */
    fun requestAIArt(
        endpoint: String,
        retry: (Any?) -> Unit,
        context: Context?,
        data: GenerateData,
        token: String?,
        params: Map<String, Any?>,
        resultId: String,
        parentId: String
    ) {
        retryRequest = retry
        generateFromText(data, context, endpoint, resultId, parentId, token, params.toQueryMap())
    }

    /** Image to image with [bitmap] as input; otherwise as [requestAIArt]. */
    fun requestImageToImage(
        endpoint: String,
        retry: (Any?) -> Unit,
        context: Context?,
        data: GenerateData,
        bitmap: Bitmap,
        token: String?,
        params: Map<String, Any?>,
        resultId: String,
        parentId: String
    ) {
        retryRequest = retry
        generateFromImage(data, context, endpoint, bitmap, resultId, parentId, token, params.toQueryMap())
    }

    /**
     * Enqueues a result request against baseUrl; ResultCallback gets the answer.
     */
    fun generate(
        baseUrl: String?,
        generateData: GenerateData,
        context: Context,
        resultId: String,
        parentId: String,
        resultAPIResponse: ResultAPIResponse,
        authToken: String?,
        preferences: LinkedHashMap<String, Any?>?,
        isRefined: Boolean,
        bitmap: Bitmap?
    ) {
        // A fresh token is created on every call.
        val token = app.util2.AppUtils.createAuthToken()
        val restInstance = ApiClientProvider.getClient(
            baseUrl
        )

        val apiService = restInstance.create(ApiService::class.java)
        apiService.requestResult(
            token,
            authToken,
            resultAPIResponse.requestId,
            resultAPIResponse.targetServer,
            preferences.toQueryMap()
        ).enqueue(
            GenerateResultCallback(
                this,
                context,
                resultId,
                parentId,
                bitmap,
                generateData,
                baseUrl ?: "",
                resultAPIResponse,
                authToken ?: "",
                preferences ?: LinkedHashMap(),
                isRefined
            )
        )
    }

    fun initApi() {
        // The client for the default base URL is built only once (ApiClientProvider caches it),
        // but fetchConfig is enqueued on every call.
        ApiClientProvider.getClient("https://studio.example/")
            .create(ApiService::class.java).fetchConfig().enqueue(ResponseCallback(this, 9))
    }
}
