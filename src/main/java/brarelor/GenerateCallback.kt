/*
 * Turns the answer to a worker-host lookup into the next step of an AI edit, or into an error or
 * forbidden result posted to the view model.
 */
package brarelor

import app.network.ExpandResponse
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Worker-host lookup of the AI editor: on an answer the job is submitted to "https://<host>/":
 * expand when [isExpand], replace when a [prompt] is given, erase otherwise. [retryCount] is the number
 * of host lookups already made and travels on as the retry count.
 */
class GenerateCallback(
    val viewModel: AiEditorViewModel,
    val isExpand: Boolean,
    val data: ReplaceImageData,
    val appCheckToken: String,
    val headers: LinkedHashMap<String, String>?,
    val retryCount: Int,
    val prompt: String
) : Callback<ExpandResponse> {

    override fun onResponse(call: Call<ExpandResponse>, response: Response<ExpandResponse>) {
        // Once the job is cancelled, late answers are ignored, so no result or error reaches the
        // screen.
        if (viewModel.isCancelled) return
        val host = response.body()?.host
        // A successful status with no body or an empty host counts as a failure as well.
        if (!response.isSuccessful || host.isNullOrEmpty()) {
            // Only 403 posts to forbiddenResult; every other failure, including other statuses,
            // posts null to errorResult.
            if (response.code() == 403) viewModel.forbiddenResult.postValue(true)
            else viewModel.errorResult.postValue(null)
            return
        }
        val endpoint = "https://$host/"
        // Example: after the first lookup, a retryCount of 0 is passed on as 1.
        val retry = retryCount + 1
        // isExpand wins over a non-empty prompt, and erase is the fallback when the prompt is
        // empty.
        when {
            isExpand -> viewModel.onExpand(data, endpoint, appCheckToken, headers, retry)
            prompt.isNotEmpty() -> viewModel.onReplace(data, prompt, endpoint, appCheckToken, headers, retry)
            else -> viewModel.onErase(data, endpoint, appCheckToken, headers, retry)
        }
    }

    /**
     * Transport or parsing failures carry no status code, so they always end as the generic error.
     */
    override fun onFailure(call: Call<ExpandResponse>, t: Throwable) {
        if (viewModel.isCancelled) return
        viewModel.errorResult.postValue(null)
    }
}
