/*
 * Loads the image at the fragment's imagePath on the IO dispatcher and makes JPEG copies at three
 * sizes. It stores them, with the width ratio, in lastResultData and passes that data to the
 * editor view. Any exception stops the load at that step. Anything other than cancellation is also
 * reported with a toast while the fragment still has a context.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import brarelor.callbacks.AiEditorActionCallback
import com.bumptech.glide.Glide
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.ResultEditorData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import app.util2.AppUtils

internal suspend fun AiEditorFragment.loadImageFromPathSuspend() {
    try {
        val imageUri = Uri.parse(imagePath)

        // If the load yields null, the !! throws a NullPointerException, which the catch below
        // turns into the error toast.
        val originBitmap = withContext(Dispatchers.IO) {
            // submit().get() blocks until the bitmap is loaded.
            Glide.with(this@loadImageFromPathSuspend).asBitmap().load(imageUri).submit().get() as Bitmap?
        }!!

        // Scaled copies for the result and the preview
        val resultImage = AppUtils.scaleToFit(originBitmap, 2480)
        val mediaImage = AppUtils.scaleToFit(originBitmap, 512)
        // Scale is the original width divided by the result width; for example, a 4960 px original
        // with a 2480 px wide resultImage gives 2.0.
        val scale = originBitmap.width.toFloat() / resultImage.width

        lastResultData = ResultEditorData(
            cacheResult = AppUtils.toJpegByteArray(resultImage),
            previewBitmap = AppUtils.toJpegByteArray(mediaImage),
            byteArrayFull = AppUtils.toJpegByteArray(originBitmap),
            scale = scale,
            isSuccess = true,
        )

        // The expand callback is attached before the default bitmap data is set on the view.
        binding.editorView.apply {
            onFrameExpandDefault = AiEditorActionCallback(this@loadImageFromPathSuspend, 14)
            setBitmapDefault(lastResultData)
        }
    } catch (e: Exception) {
        // Errors are printed and shown, unless the screen is leaving. A failure before
        // lastResultData is assigned leaves it unchanged.
        e.printStackTrace()
        if (e !is CancellationException) context?.let { Toast.makeText(it, R.string.editor_error, Toast.LENGTH_SHORT).show() }
    }
}
