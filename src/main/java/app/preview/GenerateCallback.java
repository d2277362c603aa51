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
    public final boolean cancelable;
    public final PreviewViewModel viewModel;
    public final ResultData resultData;
    public final GenerateData generateData;
    public final Context context;
    public final Bitmap bitmap;
    public final String prompt;
    public final LinkedHashMap params;

    public GenerateCallback(boolean cancelable, PreviewViewModel viewModel, ResultData resultData, GenerateData generateData, Context context, Bitmap bitmap, String prompt, LinkedHashMap params) {
        this.cancelable = cancelable;
        this.viewModel = viewModel;
        this.resultData = resultData;
        this.generateData = generateData;
        this.context = context;
        this.bitmap = bitmap;
        this.prompt = prompt;
        this.params = params;
    }

    @Override
    public final void onFailure(Call<ExpandResponse> call, Throwable t) {
        viewModel.getLoadingLiveData().setValue(null);
    }

    @Override
    public final void onResponse(Call<ExpandResponse> call, Response<ExpandResponse> response) {
        MutableLiveData<Object> lazyValue = viewModel.getLoadingLiveData();
        // A null body also leads to null, in the else branch.
        ExpandResponse expandResponse = response.body();
        if (expandResponse != null) {
            String baseString = expandResponse.getHost();
            // An empty host falls back to the default base URL
            String baseString2 = baseString.length() == 0 ? "https://app.example/" : "https://" + baseString + "/";

            // cancelable picks the path: true sends a refine request and false sends an upscale
            // request. Both get the same base URL.
            if (this.cancelable) {
                this.viewModel.requestImageRefine(this.resultData, this.generateData, this.context, baseString2, this.bitmap, this.prompt, this.params, true);
            } else {
                this.viewModel.requestResultUpscale(this.resultData, this.generateData, this.context, baseString2, this.bitmap, this.prompt, this.params, true);
            }

            lazyValue.setValue(baseString);
        } else {
            lazyValue.setValue(null);
        }

    }
}
