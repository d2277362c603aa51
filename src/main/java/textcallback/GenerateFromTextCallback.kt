/*
 * This Retrofit callback serves both the text and the image submits; the image subclass only adds
 * inputBitmap. Both outcomes first return early when the view model is a GenerateViewModel whose
 * loading is true; for any other view model that check never applies. Results flow back through
 * the view model. A null on getImageResult signals failure, contentNSFW signals a refused prompt,
 * and checkResultAfterDelay carries on polling with the same endpoint, ids and token.
 */
package textcallback

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import app.generate.GenerateViewModel
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.ui.process.ProcessViewModel
import com.caltabex.aiartgenerator.ui.process.checkResultAfterDelay
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer of a text-to-image submit. 200: the request id is polled (a second later, then every
 * second until the image is there); 403: the prompt was refused (contentNSFW); 404: the worker
 * host is gone, so the endpoint is looked up again; anything else fails the generation. A network
 * failure resends the request once, then fails it.
 */
open class GenerateFromTextCallback(
    private val viewModel: ProcessViewModel,
    private val context: Context?,
    private val endpoint: String,
    private val generateData: GenerateData,
    private val resultId: String,
    private val parentId: String,
    private val appCheckToken: String?,
    private val userTestQuery: Map<String, Any>,
    private val inputBitmap: Bitmap? = null
) : Callback<ResultAPIResponse> {

    override fun onResponse(call: Call<ResultAPIResponse>, response: Response<ResultAPIResponse>) {
        if ((viewModel as? GenerateViewModel)?.loading == true) return
        // The body is read once for every code. It is null for non-2xx responses, and only the 200
        // branch uses it.
        val body = response.body()
        when (response.code()) {
            200 -> {
                val appContext = context
                // A 200 without a body, with an empty request id, or without a context cannot be
                // polled, so it counts as a failure.
                if (body == null || body.requestId.isEmpty() || appContext == null) {
                    viewModel.getImageResult().postValue(null)
                    return
                }
                // Polling runs as a coroutine in viewModelScope, so it stops when the view model
                // is cleared. A missing token is sent as an empty string.
                viewModel.viewModelScope.launch {
                    viewModel.checkResultAfterDelay(
                        endpoint, generateData, appContext, resultId, parentId, body,
                        appCheckToken ?: "", userTestQuery, false, inputBitmap
                    )
                }
            }

            403 -> viewModel.contentNSFW.postValue(true)
            404 -> viewModel.fetchEndpoints()
            else -> viewModel.getImageResult().postValue(null)
        }
    }

    override fun onFailure(call: Call<ResultAPIResponse>, t: Throwable) {
        if ((viewModel as? GenerateViewModel)?.loading == true) return
        // When takeRetry returns a function, it is called with true to resend. A null result, or a
        // view model that is not a GenerateViewModel, fails the generation.
        val retry = (viewModel as? GenerateViewModel)?.takeRetry()
        if (retry != null) {
            retry(true)
        } else {
            viewModel.getImageResult().postValue(null)
        }
    }
}
