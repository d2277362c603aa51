/*
 * Posts exactly one endpointHost value per call. That value is the answer's host, or an empty
 * string when the body or its host is missing (an HTTP error included) or the request fails.
 * postValue hands the value to the main thread.
 */
package callbacks

import app.generate.GenerateViewModel
import app.network.ExpandResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer of ApiService.fetchConfig for the Process screen (GenerateViewModel.initApi): the
 * generation host goes to `endpointHost`, where ProcessResultCallback 2 stores it as END_POINT and starts
 * the generation once (an empty host means the default one). [kind] 9 is this call, the only
 * kind.
 */
class ResponseCallback(
    private val viewModel: GenerateViewModel,
    private val kind: Int
) : Callback<ExpandResponse> {
    override fun onResponse(call: Call<ExpandResponse>, response: Response<ExpandResponse>) {
        viewModel.endpointHost.postValue(response.body()?.host ?: "")
    }

    override fun onFailure(call: Call<ExpandResponse>, t: Throwable) {
        viewModel.endpointHost.postValue("")
    }
}
