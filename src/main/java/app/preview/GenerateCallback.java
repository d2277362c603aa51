/*
 * Handles the reply to a host lookup. On success it builds a base URL from the returned host and
 * restarts either the refine or the upscale request against that URL, carrying over every stored
 * argument. The loading LiveData receives the host on success, and null on failure or when the
 * body is empty.
 */
package app.preview;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import com.caltabex.aiartgenerator.model.GenerateData;
import com.caltabex.aiartgenerator.model.ResultData;
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewViewModel;

import java.util.LinkedHashMap;

import app.network.ExpandResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GenerateCallback implements Callback<ExpandResponse> {
    public final boolean isRefine;
    public final PreviewViewModel viewModel;
    public final ResultData resultData;
    public final GenerateData generateData;
    public final Context context;
    public final Bitmap bitmap;
    public final String token;
    public final LinkedHashMap params;

    public GenerateCallback(boolean isRefine, PreviewViewModel viewModel, ResultData resultData, GenerateData generateData, Context context, Bitmap bitmap, String token, LinkedHashMap params) {
        this.isRefine = isRefine;
        this.viewModel = viewModel;
        this.resultData = resultData;
        this.generateData = generateData;
        this.context = context;
        this.bitmap = bitmap;
        this.token = token;
        this.params = params;
    }

    @Override
    public final void onFailure(Call<ExpandResponse> call, Throwable t) {
        // A network failure clears loading with null, which is the same signal as an empty body.
        viewModel.getLoadingLiveData().setValue(null);
    }

    @Override
    public final void onResponse(Call<ExpandResponse> call, Response<ExpandResponse> response) {
        // setValue is used here rather than postValue, so these calls must run on the main thread.
        MutableLiveData<Object> loadingLiveData = viewModel.getLoadingLiveData();
        // Retrofit returns a null body for non-2xx codes, so those responses also end in the null
        // branch.
        ExpandResponse expandResponse = response.body();
        if (expandResponse != null) {
            String host = expandResponse.getHost();
            // An empty host falls back to the default base URL
            String baseUrl = host.length() == 0 ? "https://app.example/" : "https://" + host + "/";

            // isRefine picks the path: true sends a refine request and false sends an upscale
            // request. Both get the same base URL.
            if (this.isRefine) {
                this.viewModel.requestImageRefine(this.resultData, this.generateData, this.context, baseUrl, this.bitmap, this.token, this.params, true);
            } else {
                this.viewModel.requestResultUpscale(this.resultData, this.generateData, this.context, baseUrl, this.bitmap, this.token, this.params, true);
            }

            // Loading is set only after the request has been started. Its value is the raw host,
            // which is empty when the default URL was used.
            loadingLiveData.setValue(host);
        } else {
            loadingLiveData.setValue(null);
        }

    }
}
