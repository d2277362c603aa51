/*
 * Handles the outcome of the generate request and routes it to view model state. A 200 response
 * with a body and a context passes the body and the request inputs held in the constructor to
 * viewModel.requestExpand. A 403 response posts true to outpaintState. A 404 response asks for the
 * expand host and continues through ExpandCallback. Failures, other codes, a null body and a null
 * context all post null to expandState.
 */
package app.ui.editimage

import android.content.Context
import android.util.Size
import api.ApiService
import apiclient.ApiClientProvider
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.ui.edit_image.EditImageViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the generate response. Whenever the view model's isCancelled is set, every outcome only
 * posts true to the status state.
 */
class ImageGenerateCallback(
    val mode: Int,
    val context: Context?,
    val imageSize: Size,
    val generateData: GenerateData,
    val replaceData: ReplaceImageData,
    val viewModel: EditImageViewModel,
    val appCheckToken: String,
    val prompt: String,
    val headers: LinkedHashMap<String, String?>
) : Callback<ResultAPIResponse> {
    /**
     * A failure has no HTTP code, so outside cancellation it posts the same null as a bad
     * response.
     */
    override fun onFailure(call: Call<ResultAPIResponse>, t: Throwable) {
        if (viewModel.isCancelled) viewModel.statusState.postValue(true)
        else viewModel.expandState.postValue(null)
    }

    override fun onResponse(call: Call<ResultAPIResponse>, response: Response<ResultAPIResponse>) {
        if (viewModel.isCancelled) viewModel.statusState.postValue(true)
        else when (response.code()) {
            200 -> {
                val body = response.body()
                // A 200 response with no body, or a callback built with no context, is reported as
                // an ordinary failure, because requestExpand needs both.
                if (body == null || context == null) viewModel.expandState.postValue(null)
                else viewModel.requestExpand(
                    replaceData,
                    imageSize,
                    prompt,
                    generateData,
                    context,
                    body,
                    appCheckToken,
                    headers
                )
            }
            // Only 403 posts to outpaintState, so observers can tell it apart from other errors,
            // which post null to expandState.
            403 -> viewModel.outpaintState.postValue(true)
            // On 404 the request is sent again through getExpandHost on the shared Retrofit
            // instance.
            404 -> {
                val replaceImageData = replaceData
                val context = context
                val generateData = generateData
                val token = appCheckToken
                val headers = headers
                val mode = mode
                // The shared Retrofit instance is built on first use (ApiClientProvider).
                val retrofitInstance = ApiClientProvider.getClient("https://service.example/")
                // mode 0 selects one ExpandCallback constructor and every other mode selects the
                // other; each receives the same captured values in a different parameter order.
                // The call is enqueued, so this callback returns before the host arrives.
                retrofitInstance.create(ApiService::class.java).getExpandHost().enqueue(
                    if (mode == 0) ExpandCallback(viewModel, context, replaceImageData, token, generateData, headers)
                    else ExpandCallback(viewModel, replaceImageData, context, generateData, token, headers)
                )
            }
            else -> viewModel.expandState.postValue(null)
        }
    }
}
