package app.preview;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import com.caltabex.aiartgenerator.model.GenerateData;
import com.caltabex.aiartgenerator.model.ResultData;
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewViewModel;

import java.util.LinkedHashMap;

import app.network.ExpandResponse;

import t6.q0_2;

public final class GenerateCallback implements t6.h {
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
    public final void f(t6.e call, Throwable t) {
        ((MutableLiveData)viewModel.loadingLiveData.getValue()).setValue(null);
    }

    @Override
    public final void j(t6.e call, q0_2 response) {
        h4.c lazyValue = viewModel.loadingLiveData;
        // A null body also leads to null, in the else branch.
        ExpandResponse expandResponse = (ExpandResponse)response.b;
        if (expandResponse != null) {
            String baseString = expandResponse.getHost();
            // An empty host falls back to the default base URL
            String baseString2 = baseString.length() == 0 ? "https://app.example/" : androidx.activity.a_2.h("https://", baseString, "/");

            // cancelable picks the path: true sends a refine request and false sends an upscale
            // request. Both get the same base URL.
            if (this.cancelable) {
                PreviewViewModel.requestImageRefine(this.viewModel, this.resultData, this.generateData, this.context, baseString2, this.bitmap, this.prompt, this.params, null, 256);
            } else {
                PreviewViewModel.requestResultUpscale(this.viewModel, this.resultData, this.generateData, this.context, baseString2, this.bitmap, this.prompt, this.params, null, 256);
            }

            ((MutableLiveData)lazyValue.getValue()).setValue(baseString);
        } else {
            ((MutableLiveData)lazyValue.getValue()).setValue(null);
        }

    }
}
