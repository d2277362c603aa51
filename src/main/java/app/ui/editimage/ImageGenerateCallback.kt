package app.ui.editimage

import android.content.Context
import android.util.Size
import app.api.ApiService
import app.network.NetworkHolder
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.ui.edit_image.EditImageViewModel
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Handles the generate response. Whenever the view model's isRunning is set, every outcome only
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
    override fun onFailure(call: Call<ResultAPIResponse>, t: Throwable) {
        if (viewModel.isRunning) viewModel.getStatusState().postValue(true)
        else viewModel.getExpandState().postValue(null)
    }

    override fun onResponse(call: Call<ResultAPIResponse>, response: Response<ResultAPIResponse>) {
        if (viewModel.isRunning) viewModel.getStatusState().postValue(true)
        else when (response.code()) {
            200 -> {
                val body = response.body()
                // A 200 without a body, or without a context, is reported as a failed expand with
                // null.
                if (body == null || context == null) viewModel.getExpandState().postValue(null)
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
            // 403 goes to the outpaint state rather than the expand state.
            403 -> viewModel.getOutpaintState().postValue(true)
            // On 404 the request is sent again through expandImage on the shared Retrofit
            // instance.
            404 -> {
                val replaceImageData = replaceData
                val context = context
                val generateData = generateData
                val token = appCheckToken
                val headers = headers
                val mode = mode
                // Build the shared Retrofit instance on first use
                if (NetworkHolder.retrofit == null) {
                    val logging = HttpLoggingInterceptor()
                    // BODY level logs full request and response headers and bodies.
                    logging.level = HttpLoggingInterceptor.Level.BODY
                    val clientBuilder = OkHttpClient.Builder()
                    clientBuilder.addInterceptor(logging)
                    NetworkHolder.retrofit = Retrofit.Builder()
                        .baseUrl("https://service.example/")
                        .client(clientBuilder.build())
                        .addConverterFactory(u6.a_2.c())
                        .build()
                }
                val retrofitInstance = NetworkHolder.retrofit
                // mode chooses between two ExpandCallback constructors that take the context and
                // replace data in a different argument order.
                retrofitInstance?.create(ApiService::class.java)?.expandImage()?.enqueue(
                    if (mode == 0) ExpandCallback(viewModel, context, replaceImageData, token, generateData, headers)
                    else ExpandCallback(viewModel, replaceImageData, context, generateData, token, headers)
                )
            }
            else -> viewModel.getExpandState().postValue(null)
        }
    }
}
