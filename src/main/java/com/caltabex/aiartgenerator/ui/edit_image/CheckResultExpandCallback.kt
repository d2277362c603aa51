/*
 * Handles the HTTP reply to an expand check, using the same status and cancellation handling as
 * CheckResultCallback. Compositing is done by EditImageViewModel.composeMaskedBitmap. A single
 * image body becomes one result. A zip body is unpacked with AiEditorViewModel.unzipBitmaps, and
 * each bitmap becomes its own result. Any other body is passed to onResponseCoroutine on the IO
 * dispatcher. Successful lists are posted to expandState only if isCancelled is still unset at
 * that moment.
 */
package com.caltabex.aiartgenerator.ui.edit_image

import android.graphics.BitmapFactory
import android.util.Size
import androidx.lifecycle.viewModelScope
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.model.ResultEditorData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorViewModel

/**
 * Unlike CheckResultCallback, there is no generateData or context, and prompt stays nullable when
 * passed to onResponseCoroutine.
 */
class CheckResultExpandCallback(
    private val viewModel: EditImageViewModel,
    private val replaceImageData: ReplaceImageData,
    private val size: Size,
    private val prompt: String?,
    private val apiResponse: ResultAPIResponse,
    private val taskId: String,
    private val params: LinkedHashMap<String, Any?>
) : Callback<ResponseBody> {

    override fun onFailure(call: Call<ResponseBody>, e: Throwable) {
        if (viewModel.isCancelled) {
            viewModel.statusState.postValue(true)
            return
        }
        viewModel.expandState.postValue(null)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (viewModel.isCancelled) {
            viewModel.statusState.postValue(true)
            return
        }
        val rawResponse = response.raw()
        val code = rawResponse.code
        when (code) {
            200 -> {}
            403 -> {
                viewModel.outpaintState.postValue(true)
                return
            }
            else -> {
                viewModel.expandState.postValue(null)
                return
            }
        }
        val body = response.body()
        if (!rawResponse.isSuccessful || body == null) {
            viewModel.expandState.postValue(null)
            return
        }
        val type = body.contentType()?.type
        val subtype = body.contentType()?.subtype
        // Read from the subtype, so "application/zip" counts as a zip even though its type is not
        // "image".
        val isReturnZip = subtype == "zip"
        if (type == "image") {
            val bitmap = BitmapFactory.decodeStream(body.byteStream())
            if (bitmap == null) {
                viewModel.expandState.postValue(null)
                return
            }
            // A null result from composeMaskedBitmap leads to an empty list rather than a null
            // failure.
            val bmp = EditImageViewModel.composeMaskedBitmap(
                replaceImageData,
                bitmap,
                size
            )
            val list = ArrayList<ResultEditorData>()
            if (bmp != null) {
                val dataFitConcat = AppUtils.scaleToFit(bmp, 2480)
                val cachePreviewFitConcat = AppUtils.scaleToFit(bmp, 512)
                val scaleDisplay = bmp.width.toFloat() / dataFitConcat.width.toFloat()
                val cacheResult = AppUtils.toJpegByteArray(dataFitConcat)
                val cachePreview = AppUtils.toJpegByteArray(cachePreviewFitConcat)
                val originalCacheResult = AppUtils.toJpegByteArray(bmp)
                val rectExpand = replaceImageData.mRectExpand
                // Arguments are passed by position, with rectExpand before scaleDisplay, so their
                // order must match ResultEditorData's constructor.
                list.add(
                    ResultEditorData(
                        cacheResult,
                        cachePreview,
                        originalCacheResult,
                        rectExpand,
                        scaleDisplay,
                        true
                    )
                )
            }
            // isCancelled is checked again because it may have changed while decoding and composing.
            if (!viewModel.isCancelled) {
                viewModel.expandState.postValue(list)
            }
            return
        }
        if (isReturnZip) {
            val bitmapList = AiEditorViewModel.unzipBitmaps(body.byteStream())
            // mapNotNull drops bitmaps that fail to compose, so a zip with three images where one
            // fails gives two results.
            val results = bitmapList.mapNotNull { bmpRaw ->
                val bmp = EditImageViewModel.composeMaskedBitmap(
                    replaceImageData,
                    bmpRaw,
                    size
                )
                bmp?.let {
                    val dataFitConcat = AppUtils.scaleToFit(bmp, 2480)
                    val cachePreviewFitConcat = AppUtils.scaleToFit(bmp, 512)
                    val scaleDisplay = bmp.width.toFloat() / dataFitConcat.width.toFloat()
                    val cacheResult = AppUtils.toJpegByteArray(dataFitConcat)
                    val cachePreview = AppUtils.toJpegByteArray(cachePreviewFitConcat)
                    val originalCacheResult = AppUtils.toJpegByteArray(bmp)
                    val rectExpand = replaceImageData.mRectExpand
                    // isSelected is left at its default here and set only for the first result
                    // below.
                    ResultEditorData(
                        cacheResult,
                        cachePreview,
                        originalCacheResult,
                        rectExpand,
                        scaleDisplay
                    )
                }
            }.toMutableList()
            // Only the first result starts selected, and an empty zip posts an empty list.
            if (results.size > 0) {
                results[0].isSelected = true
            }
            if (!viewModel.isCancelled) {
                viewModel.expandState.postValue(results)
            }
        } else {
            // Runs for bodies that are neither images nor zips, or have no content type, and
            // passes prompt through even when it is null.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                onResponseCoroutine(
                    viewModel,
                    replaceImageData,
                    size,
                    prompt,
                    apiResponse,
                    taskId,
                    params
                )
            }
        }
    }
}
