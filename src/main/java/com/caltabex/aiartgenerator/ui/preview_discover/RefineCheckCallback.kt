/*
 * Handles one answer of the refine status check, and either posts the outcome to refineLiveData or
 * starts the next check. A successful body whose content type is not an image means the work is
 * still running, so callAPICheckRefine is called again with the stored arguments. This repeats
 * until an image, an error or a failure arrives. A decoded image is posted as a Pair with the
 * GenerateData, and every failure posts null.
 */
package com.caltabex.aiartgenerator.ui.preview_discover

import android.content.Context
import android.graphics.BitmapFactory
import androidx.lifecycle.viewModelScope
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RefineCheckCallback(
    private val viewModel: PreviewViewModel,
    private val generateData: GenerateData?,
    private val endpoint: String,
    private val context: Context,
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
                // The check is re-issued from viewModelScope, so no further check starts once the
                // ViewModel is cleared.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.callAPICheckRefine(endpoint, generateData, context, response, appCheckToken, extras)
                }
                return
            }
            // decodeStream returns null when the bytes can't be decoded as an image.
            val bitmap = BitmapFactory.decodeStream(body.byteStream())
            if (bitmap == null) {
                viewModel.refineLiveData.postValue(null)
            } else {
                viewModel.refineLiveData.postValue(Pair(bitmap, generateData))
            }
        } else {
            viewModel.refineLiveData.postValue(null)
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        viewModel.refineLiveData.postValue(null)
    }
}
