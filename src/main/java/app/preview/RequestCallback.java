package app.preview;

import android.content.Context;
import android.graphics.Bitmap;

import com.caltabex.aiartgenerator.model.GenerateData;
import com.caltabex.aiartgenerator.model.ResultAPIResponse;
import com.caltabex.aiartgenerator.model.ResultData;
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewViewModel;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RequestCallback implements Callback<ResultAPIResponse> {
    public final int mode;
    public final PreviewViewModel viewModel;
    public final ResultData resultData;
    public final GenerateData generateData;
    public final Context context;
    public final Bitmap bitmap;
    public final String prompt;
    public final LinkedHashMap params;
    public final boolean cancelable;
    public final String requestId;

    public RequestCallback(PreviewViewModel viewModel, ResultData resultData, GenerateData generateData, Context context, Bitmap bitmap, String prompt, LinkedHashMap params, boolean cancelable, String requestId, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.resultData = resultData;
        this.generateData = generateData;
        this.context = context;
        this.bitmap = bitmap;
        this.prompt = prompt;
        this.params = params;
        this.cancelable = cancelable;
        this.requestId = requestId;
    }

    @Override
    public final void onResponse(Call<ResultAPIResponse> call, Response<ResultAPIResponse> response) {
        // Mode 0 handles refine results and any other mode handles upscale results. Each mode
        // posts null only to its own live data.
        switch (this.mode) {
            case 0:
                // When the response code is 404, the generate request is sent again. Its first argument
                // is true in refine mode and false in upscale mode.
                if (response.code() == 404) {
                    this.viewModel.sendGenerateRequest(true, this.resultData, this.generateData, this.context, this.bitmap, this.prompt, this.params, this.cancelable);
                } else {
                    ResultAPIResponse resultAPIResponse = response.body();
                    // A status check needs both a body and a context. If either is null, null is
                    // posted.
                    if (resultAPIResponse != null) {
                        Context safeContext = this.context;
                        if (safeContext != null) {
                            this.viewModel.callAPICheckRefine(this.requestId, this.generateData, safeContext, resultAPIResponse, this.prompt, this.params);
                            // Returning here skips the null post below.
                            return;
                        }
                    }

                    this.viewModel.getRefineLiveData().postValue(null);
                }

                return;
            default:
                if (response.code() == 404) {
                    this.viewModel.sendGenerateRequest(false, this.resultData, this.generateData, this.context, this.bitmap, this.prompt, this.params, this.cancelable);
                } else {
                    ResultAPIResponse resultAPIResponse = response.body();
                    if (resultAPIResponse != null) {
                        Context safeContext = this.context;
                        if (safeContext != null) {
                            this.viewModel.callAPICheckResultUpscale(this.requestId, this.resultData, this.generateData, safeContext, resultAPIResponse, this.prompt, this.params);
                            return;
                        }
                    }

                    this.viewModel.getUpscaleLiveData().postValue(null);
                }
                return;
        }

    }

    @Override
    public final void onFailure(Call<ResultAPIResponse> call, Throwable throwable) {
        switch (this.mode) {
            case 0:
                this.viewModel.getRefineLiveData().postValue(null);
                break;
            default:
                this.viewModel.getUpscaleLiveData().postValue(null);
                break;
        }

    }
}
