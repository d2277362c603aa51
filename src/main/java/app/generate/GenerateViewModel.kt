package app.generate

import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.ui.process.ResultCallback
import com.caltabex.aiartgenerator.utils.StatusAndroidId

import network.ApiClient

import api.ApiService
import callbacks.ResponseCallback
import converter.JsonConverterFactory
import http.HttpClient
import http.HttpClientBuilder
import logging.LoggingInterceptor
import okhttp3.logging.HttpLoggingInterceptor
import rest.RestClientBuilder

class GenerateViewModel : ViewModel() {
    var loading = false

    val api by lazy { MutableLiveData<Any>() }
    val resultLiveData by lazy { MutableLiveData<Any?>() }
    val firestoreHolder by lazy { MutableLiveData<Any>() }
    val cacheHolder by lazy { MutableLiveData<StatusAndroidId>() }

    /**
     * Enqueues a result request against baseUrl. If no client or service can be created, nothing
     * is sent and ResultCallback never runs.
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
        val restInstance = com.bumptech.glide.f.d(
            baseUrl
        )

        val apiService = restInstance?.create() as ApiService?
        apiService?.requestResult(
            token,
            authToken,
            resultAPIResponse.requestId,
            resultAPIResponse.targetServer,
            preferences
        )?.enqueue(
            ResultCallback(
                this,
                context,
                resultId,
                parentId,
                bitmap,
                generateData,
                baseUrl,
                resultAPIResponse,
                authToken,
                preferences,
                isRefined
            )
        )
    }

    fun initApi() {
        // The shared ApiClient is built only once, with the default base URL. Later calls reuse
        // it, but fetchConfig is enqueued on every call.
        if (ApiClient.instance == null) {
            val logging = LoggingInterceptor().apply {
                // BODY level logs full request and response bodies, headers included.
                level = HttpLoggingInterceptor.Level.BODY
            }

            val clientBuilder = HttpClientBuilder().apply {
                addInterceptor(logging)
            }

            ApiClient.instance = RestClientBuilder(1).apply {
                baseUrl("https://studio.example/")
                client = HttpClient(clientBuilder)
                addConverterFactory(JsonConverterFactory.create())
            }.build()
        }

        (ApiClient.instance?.create() as ApiService?)?.fetchConfig()?.enqueue(ResponseCallback(this, 9))
    }
}
