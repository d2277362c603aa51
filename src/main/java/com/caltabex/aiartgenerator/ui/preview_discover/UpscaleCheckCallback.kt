/*
 * Handles one answer of the upscale status check. While the server returns a successful body that
 * is not an image, it calls callAPICheckResultUpscale again with the same arguments. Once an image
 * arrives, it decodes it, stores a decodable bitmap through saveResultImage, which reports on
 * savedLiveData, and posts the bitmap or null to upscaleLiveData. HTTP errors, empty bodies and
 * network failures post null.
 */
package com.caltabex.aiartgenerator.ui.preview_discover

import android.content.Context
import android.graphics.BitmapFactory
import androidx.lifecycle.viewModelScope
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.model.ResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpscaleCheckCallback(
    private val viewModel: PreviewViewModel,
    private val resultData: ResultData,
    private val context: Context,
    private val endpoint: String,
    private val generateData: GenerateData?,
    private val response: ResultAPIResponse,
    private val appCheckToken: String?,
    private val extras: LinkedHashMap<String, String>?
) : Callback<ResponseBody> {

    override fun onResponse(
        call: Call<ResponseBody>,
        resultAPIResponse: Response<ResponseBody>
    ) {
        val body = resultAPIResponse.body()
        if (resultAPIResponse.raw().isSuccessful && body != null) {
            // Not an image yet: the result is still being processed, so check again
            if (body.contentType()?.type != "image") {
                // The new check is started from viewModelScope, so no further check starts once
                // the ViewModel is cleared.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.callAPICheckResultUpscale(endpoint, resultData, generateData, context, response,
                        appCheckToken, extras
                    )
                }
                return
            }
            val bitmap = BitmapFactory.decodeStream(body.byteStream())
            if (bitmap != null) {
                // The file write runs on the thread that delivers this callback.
                viewModel.saveResultImage(resultData, context, bitmap)
            }
            // A bitmap that can't be decoded is posted as null without being saved.
            viewModel.upscaleLiveData.postValue(bitmap)
        } else {
            viewModel.upscaleLiveData.postValue(null)
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        viewModel.upscaleLiveData.postValue(null)
    }
}
