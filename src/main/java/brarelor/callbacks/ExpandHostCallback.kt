/*
 * Takes the host lookup answer and sends the expand again through AiEditorViewModel.onExpand with
 * the same data, token and params. Both paths return early when isCancelled is set, so a cancelled
 * editor request posts nothing. Any failure posts null to errorResult, which
 * AiEditorActionCallback mode 5 treats as a failed request and only stops the progress.
 */
package brarelor.callbacks

import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorViewModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Worker-host lookup after an expand submit answered 404: the body is the host, and the expand is
 * sent again to "https://<host>/" with the retry count raised, so a second 404 ends in an error.
 */
class ExpandHostCallback(
    val viewModel: AiEditorViewModel,
    val data: ReplaceImageData,
    val token: String,
    val params: LinkedHashMap<String, String>,
    val retryCount: Int
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (viewModel.isCancelled) return
        // The body is read once and trimmed, so trailing whitespace or a newline in the answer is
        // dropped.
        val host = response.body()?.string()?.trim()
        if (!response.isSuccessful || host.isNullOrEmpty()) {
            viewModel.errorResult.postValue(null)
            return
        }
        // Example: a first attempt with retryCount 0 is sent again with 1.
        viewModel.onExpand(data, "https://$host/", token, params, retryCount + 1)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        if (viewModel.isCancelled) return
        viewModel.errorResult.postValue(null)
    }
}
