/*
 * Handles the HTTP reply to a result check for a masked image edit and reports the outcome through
 * LiveData on EditImageViewModel. Code 403 posts to outpaintState, and any other non-200 code, a
 * missing body or an undecodable image posts null to expandState. An image body is scaled to the
 * crop size, pasted into a copy of the full original image through the mask, encoded as JPEGs and
 * posted as a list. Any other body starts viewModel.requestExpand again on the IO dispatcher with
 * the same arguments. The callback reads replaceImageData and never writes to it.
 */
package com.caltabex.aiartgenerator.ui.edit_image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import androidx.lifecycle.viewModelScope
import com.caltabex.aiartgenerator.model.GenerateData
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

/**
 * generateData, context, apiResponse, taskId and params are used only to pass back into
 * requestExpand when the reply is not an image.
 */
class CheckResultCallback(
    private val viewModel: EditImageViewModel,
    private val replaceImageData: ReplaceImageData,
    private val size: Size,
    private val prompt: String?,
    private val generateData: GenerateData,
    private val context: Context,
    private val apiResponse: ResultAPIResponse,
    private val taskId: String,
    private val params: LinkedHashMap<String, Any?>
) : Callback<ResponseBody> {

    override fun onFailure(call: Call<ResponseBody>, e: Throwable) {
        // While viewModel.isCancelled is set, only statusState is posted and the result is dropped.
        // Both callbacks check this flag before doing anything else.
        if (viewModel.isCancelled) {
            viewModel.statusState.postValue(true)
            return
        }
        // On expandState, null is the failure value, the same as for non-200 codes and images that
        // do not decode.
        viewModel.expandState.postValue(null)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (viewModel.isCancelled) {
            viewModel.statusState.postValue(true)
            return
        }
        val rawResponse = response.raw()
        val code = rawResponse.code
        // Only 200 continues past this check: 403 goes to outpaintState and every other code ends
        // with null on expandState.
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
        // A 200 reply with no body is treated as a failure.
        if (!rawResponse.isSuccessful || body == null) {
            viewModel.expandState.postValue(null)
            return
        }
        // This is the top-level media type, so "image/png" gives "image"; if the content type is
        // missing, type is null and the reply goes to requestExpand.
        val type = body.contentType()?.type
        if (type == "image") {
            val bitmap = BitmapFactory.decodeStream(body.byteStream())
            if (bitmap == null) {
                viewModel.expandState.postValue(null)
                return
            }
            // Paste the generated patch into the original image, clipped by the mask.
            var pasteBmp: Bitmap? = null
            // If the mask, the original crop or the full original is null, pasteBmp stays null and
            // an empty list is posted instead of null.
            val maskBitmap = replaceImageData.mBitmapRectOriginalMaskReplace
            if (maskBitmap != null) {
                val originalOriginalBmp = replaceImageData.mBitmapRectOriginalReplace
                if (originalOriginalBmp != null) {
                    val width = originalOriginalBmp.width
                    val height = originalOriginalBmp.height
                    val bitmapOriginal = replaceImageData.mBitmapOriginal
                    if (bitmapOriginal != null) {
                        val rectMask = replaceImageData.mRectMask
                        // The final createScaledBitmap makes the patch exactly the size of the
                        // original crop, so a 300×200 crop gives a 300×200 patch whatever
                        // scaleBitmap returns.
                        val resizeBmp = Bitmap.createScaledBitmap(
                            AppUtils.scaleBitmap(bitmap, width, height, size),
                            width,
                            height,
                            true
                        )
                        // A new ARGB_8888 bitmap the size of the full original, with the original
                        // drawn at 0,0 as the background.
                        val composedBmp = Bitmap.createBitmap(
                            bitmapOriginal.width,
                            bitmapOriginal.height,
                            Bitmap.Config.ARGB_8888
                        )
                        pasteBmp = composedBmp
                        val canvas = Canvas(composedBmp)
                        canvas.drawBitmap(bitmapOriginal, 0f, 0f, Paint())
                        val scale = replaceImageData.scale
                        // The mask rectangle is multiplied by scale to get full-image pixels, so
                        // with scale 2 a left edge of 100 becomes 200.
                        val rectPaste = RectF(
                            rectMask.left * scale,
                            rectMask.top * scale,
                            rectMask.right * scale,
                            rectMask.bottom * scale
                        )
                        val rectSrc = Rect(0, 0, resizeBmp.width, resizeBmp.height)
                        val paintMask = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                        }
                        // The offscreen layer keeps the DST_IN pass below limited to the patch, so
                        // the original image under the layer is not clipped.
                        canvas.saveLayer(null, Paint())
                        canvas.drawBitmap(
                            resizeBmp,
                            rectSrc,
                            rectPaste,
                            Paint()
                        )
                        // With DST_IN, the patch already in the layer keeps its pixels only where
                        // the mask stretched over the same rectangle is opaque, and its alpha is
                        // multiplied by the mask's alpha.
                        canvas.drawBitmap(
                            maskBitmap,
                            Rect(
                                0,
                                0,
                                maskBitmap.width,
                                maskBitmap.height
                            ),
                            rectPaste,
                            paintMask
                        )
                        // Restoring merges the masked patch onto the original image beneath it.
                        canvas.restore()
                    }
                }
            }
            val list: MutableList<ResultEditorData> = ArrayList()
            pasteBmp?.let {
                val dataFit = AppUtils.scaleToFit(it, 2480)
                val cachePreviewFit = AppUtils.scaleToFit(it, 512)
                // scaleDisplay is the full width divided by the fitted width, so a 4960-wide
                // composite fitted to 2480 gives 2.0.
                val scaleDisplay = it.width.toFloat() / dataFit.width.toFloat()
                val cacheResult = AppUtils.toJpegByteArray(dataFit)
                val cachePreview = AppUtils.toJpegByteArray(cachePreviewFit)
                // Three JPEGs are stored: the fitted copy, the 512 preview and the full-size
                // composite.
                val originalCacheResult = AppUtils.toJpegByteArray(it)
                list.add(
                    ResultEditorData(
                        cacheResult = cacheResult,
                        previewBitmap = cachePreview,
                        byteArrayFull = originalCacheResult,
                        scale = scaleDisplay,
                        rectExpand = replaceImageData.mRectExpand,
                        isSelected = true
                    )
                )
            }
            // Posted even when empty, so observers get an empty list when compositing was skipped.
            viewModel.expandState.postValue(list)
            return
        }
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            // If prompt is null, the coroutine returns before calling requestExpand and nothing is
            // posted.
            viewModel.requestExpand(
                replaceImageData,
                size,
                prompt ?: return@launch,
                generateData,
                context,
                apiResponse,
                taskId,
                params
            )
        }
    }
}
