/*
 * Posts exactly one hasAndroidId value per call through postValue, which may be called from any
 * thread. Only an HTTP success whose body has valid == true gives true. A missing body, a null or
 * false flag, an error code or a network failure all give false.
 */
package callback

import com.caltabex.aiartgenerator.model.AndroidIdResponse
import com.caltabex.aiartgenerator.ui.onboarding.generate_onboard.OnBoardGenerateViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer of ApiService.getAndroidId for the first-prompt screen: hasAndroidId becomes the
 * server's `valid` flag for [androidId]. A failed call or an error answer counts as not valid,
 * so the screen can still go on. [kind] 2 is the onboarding check, the only kind.
 */
class RequestCallback(
    private val viewModel: OnBoardGenerateViewModel,
    private val androidId: String,
    private val kind: Int
) : Callback<AndroidIdResponse> {
    override fun onResponse(call: Call<AndroidIdResponse>, response: Response<AndroidIdResponse>) {
        viewModel.hasAndroidId.postValue(response.isSuccessful && response.body()?.valid == true)
    }

    override fun onFailure(call: Call<AndroidIdResponse>, t: Throwable) {
        viewModel.hasAndroidId.postValue(false)
    }
}
