/*
 * Handles the reply to a worker-host lookup and, when the reply names a host, resubmits the edit
 * job there through the view model. Every outcome is reported through the view model's LiveData:
 * statusState when the user cancelled, expandState with null on any failure, and replaceState with
 * the new endpoint before the job is resubmitted.
 */
package app.ui.editimage

import android.content.Context
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.ui.edit_image.EditImageViewModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Worker-host lookup after an edit submit answered 404: the body is the host, and the job is sent
 * again to "https://<host>/": an erase ([mode] 0) or a replace with generateData.prompt (mode 1).
 * The two constructors only differ in argument order and pick the mode.
 */
class ExpandCallback private constructor(
    val mode: Int,
    val viewModel: EditImageViewModel,
    val context: Context?,
    val data: ReplaceImageData,
    val token: String,
    val generateData: GenerateData,
    val headers: LinkedHashMap<String, String?>
) : Callback<ResponseBody> {

    constructor(
        viewModel: EditImageViewModel,
        context: Context?,
        data: ReplaceImageData,
        token: String,
        generateData: GenerateData,
        headers: LinkedHashMap<String, String?>
    ) : this(0, viewModel, context, data, token, generateData, headers)

    constructor(
        viewModel: EditImageViewModel,
        data: ReplaceImageData,
        context: Context?,
        generateData: GenerateData,
        token: String,
        headers: LinkedHashMap<String, String?>
    ) : this(1, viewModel, context, data, token, generateData, headers)

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Checked first, so a cancelled job is never resubmitted even when the lookup succeeded.
        if (viewModel.isCancelled) {
            viewModel.statusState.postValue(true)
            return
        }
        // string() reads the whole body. A missing body gives null, and trim turns a blank one
        // into an empty string; both count as failure below.
        val host = response.body()?.string()?.trim()
        if (!response.isSuccessful || host.isNullOrEmpty()) {
            viewModel.expandState.postValue(null)
            return
        }
        val endpoint = "https://$host/"
        viewModel.replaceState.postValue(endpoint)
        if (mode == 0) {
            viewModel.onEraser(context, data, endpoint, token, generateData, headers, null)
        } else {
            viewModel.onReplaceImage(data, context, endpoint, generateData, token, headers, null)
        }
    }

    /**
     * A network failure takes the same split as onResponse: the cancel signal if cancelled,
     * otherwise null on expandState.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        if (viewModel.isCancelled) viewModel.statusState.postValue(true)
        else viewModel.expandState.postValue(null)
    }
}
