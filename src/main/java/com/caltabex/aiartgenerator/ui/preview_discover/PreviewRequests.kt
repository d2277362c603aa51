/*
 * Resizes preview results in one of two ways: locally, through scaledTo followed by a save and a
 * post on the view model, or by sending the bitmap to a remote worker. The two remote jobs share
 * jobBody, which packs a PNG of the bitmap and a JSON description into one multipart form. Both
 * hand RequestCallback every input, and the mode number 0 or 1 is what tells refine from upscale.
 */
package com.caltabex.aiartgenerator.ui.preview_discover

import android.content.Context
import android.graphics.Bitmap
import api.ApiService
import api.toQueryMap
import apiclient.ApiClientProvider
import app.preview.RequestCallback
import app.util2.AppUtils
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.model.UpscaleData
import com.caltabex.aiartgenerator.model.convertDataToJson
import com.caltabex.aiartgenerator.utils.Resolution
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream

/** Longest side, in pixels, of each tier (1080P stays under the 1,000,000-pixel 2K threshold). */
private fun Resolution.longSide(): Int = when (this) {
    Resolution.R_720P -> 720
    Resolution.R_1080P -> 1080
    Resolution.R_2K -> 2048
}

/** The bitmap scaled so that its longest side is the tier's, keeping its ratio. */
private fun Bitmap.scaledTo(resolution: Resolution): Bitmap {
    // The factor maps the longer side onto the tier size. A 1024x768 bitmap scaled to 2K gets
    // 2048/1024 = 2.0 and becomes 2048x1536; scaled to 720P it gets 0.703125 and becomes 720x540.
    val factor = resolution.longSide().toFloat() / maxOf(width, height)
    // Truncation can round a very thin side down to 0, as with a 4000x1 strip scaled to 720P, so
    // each side is held at 1 pixel or more before createScaledBitmap.
    return Bitmap.createScaledBitmap(this, (width * factor).toInt().coerceAtLeast(1), (height * factor).toInt().coerceAtLeast(1), true)
}

/** Upscales the result to 2K on the device, overwrites its file and posts the new bitmap. */
fun performOnUpScale(context: Context, bitmap: Bitmap, resultData: ResultData, viewModel: PreviewViewModel, inputResolution: Resolution) {
    val output = if (inputResolution == Resolution.R_2K) bitmap else bitmap.scaledTo(Resolution.R_2K)
    // Saving comes before posting, and postValue hands the bitmap to the main thread, so these
    // functions may run off it.
    viewModel.saveResultImage(resultData, context, output)
    viewModel.upscaleLiveData.postValue(output)
}

/** Scales a 2K result down to [outputResolution], overwrites its file and posts the new bitmap. */
fun performOnDownScale(context: Context, bitmap: Bitmap, resultData: ResultData, viewModel: PreviewViewModel, outputResolution: Resolution) {
    // Unlike performOnUpScale, there is no same-tier shortcut here: the bitmap is always
    // resampled, even when 2K is asked for.
    val output = bitmap.scaledTo(outputResolution)
    viewModel.saveResultImage(resultData, context, output)
    viewModel.upscaleLiveData.postValue(output)
}

/** Multipart body: the JSON part with the job's fields and the picture as part "img". */
private fun jobBody(json: String, bitmap: Bitmap): RequestBody {
    // use closes the stream once the bytes are taken. PNG is lossless, so the quality of 100 has
    // no effect on it.
    val bytes = ByteArrayOutputStream().use {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        it.toByteArray()
    }
    // The JSON part is added without a form name and carries only its application/json type,
    // beside the named image part.
    return MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("img", "image.png", bytes.toRequestBody("image/png".toMediaType(), 0, bytes.size))
        .addPart(json.toRequestBody("application/json".toMediaType()))
        .build()
}

/**
 * Submits the refine job (the image and GenerateData's fields: prompt, strength, ...) to the
 * worker host [endpoint]; RequestCallback mode 0 polls its result.
 */
fun performRefine(endpoint: String, context: Context?, generateData: GenerateData?, inputBitmap: Bitmap, appCheckToken: String?, extras: LinkedHashMap<String, String>?, viewModel: PreviewViewModel, resultData: ResultData, isSaving: Boolean) {
    // Without GenerateData, the job is built from a fresh GenerateData that holds only the
    // result's prompt, with every other field at its constructor default.
    val json = Gson().toJson(generateData ?: GenerateData(prompt = resultData.prompt))
    ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
        .submitRefine(AppUtils.createAuthToken(), appCheckToken, jobBody(json, inputBitmap), extras.toQueryMap())
        .enqueue(RequestCallback(viewModel, resultData, generateData, context, inputBitmap, appCheckToken, extras, isSaving, endpoint, 0))
}

/**
 * Submits the upscale job (the image, prompt and target `upscale` tier) to the worker host
 * [endpoint]; RequestCallback mode 1 polls its result.
 */
fun performUpscale(endpoint: String, context: Context?, generateData: GenerateData?, inputBitmap: Bitmap, appCheckToken: String?, extras: LinkedHashMap<String, String>?, viewModel: PreviewViewModel, resultData: ResultData, isSaving: Boolean) {
    val json = UpscaleData(
        prompt = generateData?.prompt ?: resultData.prompt,
        upscale = generateData?.upscale ?: Resolution.R_2K.value
    ).convertDataToJson()
    // A new service proxy is created for each job from the client for endpoint, and a new auth
    // token is made for each request.
    ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
        .submitUpscale(AppUtils.createAuthToken(), appCheckToken, jobBody(json, inputBitmap), extras.toQueryMap())
        .enqueue(RequestCallback(viewModel, resultData, generateData, context, inputBitmap, appCheckToken, extras, isSaving, endpoint, 1))
}
