/*
 * Routes a Retrofit response to one of two view models, chosen by mode, and posts the outcome to
 * their LiveData. For modes 0 and 1, a 200 with a body goes on to the view model's result-check
 * call, 403 sets forbiddenResult, 404 starts a host lookup, and every other code or failure posts
 * errorResult. Mode 2 reads the body as a host name, publishes the built URL and calls onExpand
 * again with a higher retryCount. The private constructor holds size and extra as Any, so each
 * public constructor fixes which types the casts in onResponse will find.
 */
package brarelor.callbacks

import android.content.Context
import android.util.Log
import android.util.Size
import androidx.lifecycle.ViewModel
import api.ApiService
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorViewModel
import com.caltabex.aiartgenerator.ui.edit_image.EditImageViewModel
import apiclient.ApiClientProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Mode 0 handles erase and mode 1 expand, both on AiEditorViewModel. Mode 2 uses
 * EditImageViewModel. size and extra are cast per mode: Size and String for 0 and 1, GenerateData
 * and Context for 2.
 */
class ApiResponseCallback private constructor(
    val mode: Int,
    val viewModel: ViewModel,
    val data: ReplaceImageData,
    val token: String,
    val params: LinkedHashMap<String, String>,
    val retryCount: Int,
    val size: Any,
    val extra: Any
) : Callback<Any> {

    /**
     * The caller supplies mode here. size and extra are stored as Any and are cast back to Size
     * and String in onResponse.
     */
    constructor(
        viewModel: AiEditorViewModel,
        data: ReplaceImageData,
        token: String,
        params: LinkedHashMap<String, String>,
        retryCount: Int,
        size: Size,
        extra: String,
        mode: Int
    ) : this(mode, viewModel, data, token, params, retryCount, size, extra)

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        when (mode) {
            0 -> {
                val vm = viewModel as AiEditorViewModel
                // Nothing is posted while vm.isCancelled is true.
                if (vm.isCancelled) return
                when (response.code()) {
                    200 -> {
                        // The body is cast as nullable, so a 200 with no body posts errorResult
                        // instead of throwing.
                        val result = response.body() as ResultAPIResponse?
                        if (result != null) {
                            // retryCount is not passed on. Only data, size, extra, the result,
                            // token and params reach the check.
                            vm.callAPICheckResultErase(data, size as Size, extra as String, result, token, params)
                        } else {
                            vm.errorResult.postValue(null)
                        }
                    }
                    403 -> {
                        vm.forbiddenResult.postValue(true)
                    }
                    404 -> {
                        // An erase 404 looks the host up again (as an erase) with the same retryCount;
                        // only a first attempt (retryCount 0) is sent again.
                        vm.requestImageGeneration(data, token, params, false, retryCount, "")
                    }
                    else -> {
                        vm.errorResult.postValue(null)
                    }
                }
            }
            1 -> {
                val vm = viewModel as AiEditorViewModel
                if (vm.isCancelled) return
                when (response.code()) {
                    200 -> {
                        val result = response.body() as ResultAPIResponse?
                        if (result != null) {
                            // Same as the erase branch, but the result goes to callAPICheckResult.
                            vm.callAPICheckResult(data, size as Size, extra as String, result, token, params)
                        } else {
                            vm.errorResult.postValue(null)
                        }
                    }
                    403 -> {
                        vm.forbiddenResult.postValue(true)
                    }
                    404 -> {
                        // Only a first attempt (retryCount 0) gets a host lookup. A 404 on any
                        // later attempt ends as an error.
                        if (retryCount != 0) {
                            vm.errorResult.postValue(null)
                            return
                        }
                        // The shared Retrofit instance is built on first use (ApiClientProvider).
                        // ExpandHostCallback receives the same data, token, params and retryCount.
                        ApiClientProvider.getClient("https://host.example/").create(ApiService::class.java).getServerHost()
                            .enqueue(ExpandHostCallback(vm, data, token, params, retryCount))
                    }
                    else -> {
                        // This also catches 2xx codes other than 200 and every 5xx.
                        vm.errorResult.postValue(null)
                    }
                }
            }
            else -> {
                val vm = viewModel as EditImageViewModel
                // Once cancelled, a status is posted and the body is discarded.
                if (vm.isCancelled) {
                    vm.statusState.postValue(true)
                    return
                }
                // Mode 2 does not check the status code. Any non-null body is treated as a host.
                response.body()?.let {
                    val body = it as ResponseBody
                    val url = "https://${body.string()}/"
                    vm.replaceState.postValue(url)
                    // The count goes up by one for the next call. For example, 0 becomes 1.
                    vm.onExpand(extra as Context, data, size as GenerateData, url, token, params, retryCount + 1)
                } ?: vm.expandState.postValue(null)
            }
        }
    }

    /**
     * Modes 0 and 1 stay silent when cancelled. Mode 2 has no cancel check here and always posts
     * null to expandState.
     */
    override fun onFailure(call: Call<Any>, throwable: Throwable) {
        when (mode) {
            0 -> {
                val vm = viewModel as AiEditorViewModel
                if (vm.isCancelled) return
                vm.errorResult.postValue(null)
            }
            1 -> {
                val vm = viewModel as AiEditorViewModel
                if (vm.isCancelled) return
                vm.errorResult.postValue(null)
            }
            else -> {
                Log.d("TAG", "onFailure: $throwable")
                val vm = viewModel as EditImageViewModel
                vm.expandState.postValue(null)
            }
        }
    }

    /**
     * This constructor always sets mode 2. genData fills the size slot and context fills the extra
     * slot, matching the casts in the mode 2 branch.
     */
    constructor(
        viewModel: EditImageViewModel,
        context: Context,
        data: ReplaceImageData,
        genData: GenerateData,
        token: String,
        params: LinkedHashMap<String, String>,
        retryCount: Int
    ) : this(2, viewModel, data, token, params, retryCount, genData, context)
}
