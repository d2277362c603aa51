/*
 * Turns the answer of an endpoint lookup into one of two LiveData updates on the ProcessViewModel:
 * the new host on success, or a null image result otherwise. postValue is used for both, so the
 * callback thread does not matter.
 */
package endpointcallback

import app.network.ExpandResponse
import com.caltabex.aiartgenerator.ui.process.ProcessViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer of the endpoint lookup made after a submit found its worker host gone (404): the host
 * goes to resultEndpoint, where the Process screen stores it and starts once more. A failed lookup
 * ends the generation as failed.
 */
class ResultEndpointCallback(private val viewModel: ProcessViewModel) : Callback<ExpandResponse> {
    override fun onResponse(call: Call<ExpandResponse>, response: Response<ExpandResponse>) {
        val body = response.body()
        // An error status and an empty body both count as failure; posting null to the image
        // result is how a failed generation is reported.
        if (response.isSuccessful && body != null) {
            viewModel.resultEndpoint.postValue(body.host)
        } else {
            viewModel.getImageResult().postValue(null)
        }
    }

    override fun onFailure(call: Call<ExpandResponse>, t: Throwable) {
        // Network and parsing failures take the same path as an error response.
        viewModel.getImageResult().postValue(null)
    }
}
