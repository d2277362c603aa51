/*
 * Handles the reply to a refine request (mode 0) or an upscale request (any other mode). A 404
 * restarts the whole flow through sendGenerateRequest with the same arguments. A body with a
 * non-null context hands the response and endpoint to the matching check call. Anything else,
 * including a failed call, posts null to the matching LiveData.
 */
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
    public final String token;
    public final LinkedHashMap params;
    /**
     * Passed unchanged into the restarted generate request.
     */
    public final boolean isSaving;
    /**
     * Used only by the check call after a successful response.
     */
    public final String endpoint;

    public RequestCallback(PreviewViewModel viewModel, ResultData resultData, GenerateData generateData, Context context, Bitmap bitmap, String token, LinkedHashMap params, boolean isSaving, String endpoint, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.resultData = resultData;
        this.generateData = generateData;
        this.context = context;
        this.bitmap = bitmap;
        this.token = token;
        this.params = params;
        this.isSaving = isSaving;
        this.endpoint = endpoint;
    }

    @Override
    public final void onResponse(Call<ResultAPIResponse> call, Response<ResultAPIResponse> response) {
        // Mode 0 pairs with the refine LiveData and check, and any other value pairs with the
        // upscale ones; the two branches are otherwise the same.
        switch (this.mode) {
            case 0:
                // When the response code is 404, the generate request is sent again. Its first argument
                // is true in refine mode and false in upscale mode.
                if (response.code() == 404) {
                    this.viewModel.sendGenerateRequest(true, this.resultData, this.generateData, this.context, this.bitmap, this.token, this.params, this.isSaving);
                } else {
                    // Apart from 404, Retrofit gives a null body for other non-2xx codes, so those
                    // responses reach the null post below.
                    ResultAPIResponse resultAPIResponse = response.body();
                    if (resultAPIResponse != null) {
                        Context safeContext = this.context;
                        // A null context skips the check even when there is a body, and the refine
                        // result is posted as null.
                        if (safeContext != null) {
                            this.viewModel.callAPICheckRefine(this.endpoint, this.generateData, safeContext, resultAPIResponse, this.token, this.params);
                            // Returning here skips the null post, so the check call alone produces
                            // the refine result.
                            return;
                        }
                    }

                    this.viewModel.getRefineLiveData().postValue(null);
                }

                return;
            default:
                if (response.code() == 404) {
                    this.viewModel.sendGenerateRequest(false, this.resultData, this.generateData, this.context, this.bitmap, this.token, this.params, this.isSaving);
                } else {
                    ResultAPIResponse resultAPIResponse = response.body();
                    if (resultAPIResponse != null) {
                        Context safeContext = this.context;
                        if (safeContext != null) {
                            // Unlike the refine check, the upscale check also receives resultData.
                            this.viewModel.callAPICheckResultUpscale(this.endpoint, this.resultData, this.generateData, safeContext, resultAPIResponse, this.token, this.params);
                            return;
                        }
                    }

                    // Reached for a null body or a null context, so observers receive null rather
                    // than waiting.
                    this.viewModel.getUpscaleLiveData().postValue(null);
                }
                return;
        }

    }

    @Override
    public final void onFailure(Call<ResultAPIResponse> call, Throwable throwable) {
        // postValue is used, so this may run on any thread; on a network failure, observers of
        // either mode receive null.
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
