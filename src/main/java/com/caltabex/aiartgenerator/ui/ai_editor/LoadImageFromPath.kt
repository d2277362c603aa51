package com.caltabex.aiartgenerator.ui.ai_editor

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import brarelor.callbacks.BrareLorActionCallback
import com.bumptech.glide.b_2
import com.caltabex.aiartgenerator.model.GarveTixData
import concurrency.CoroutineDispatchers
import executor.CallbackExecutors
import kotlinx.coroutines.withContext
import target.FutureResultTarget
import app.util2.AppUtils

internal suspend fun BrareLorFragment.loadImageFromPathSuspend() {
    try {
        val imageUri = Uri.parse(imagePath)

        // The load runs on the background dispatcher because target.get() blocks until the bitmap
        // arrives. The !! turns a null bitmap into an exception, which the catch below handles.
        val originBitmap = withContext(CoroutineDispatchers.background) {
            b_2.b(context).d(this@loadImageFromPathSuspend)
                .g()
                .q().let { reqBuilder ->
                    val req = reqBuilder.D(imageUri).let {
                        if (imageUri?.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) reqBuilder.x(
                            it
                        ) else it
                    }

                    // The target also acts as the request listener and blocks on get() until the bitmap is loaded
                    val target = FutureResultTarget()
                    req.B(
                        target,
                        target,
                        req,
                        CallbackExecutors.defaultExecutor
                    )
                    target.get() as Bitmap?
                }
        }!!

        // Scaled copies for the result and the preview
        val resultImage = AppUtils.scaleToFit(originBitmap, 2480)
        val mediaImage = AppUtils.scaleToFit(originBitmap, 512)
        // Ratio of original width to result width. For example, a 4960-pixel-wide original with a
        // 2480-pixel-wide result gives 2.0.
        val scale = originBitmap.width.toFloat() / resultImage.width

        lastResultData = GarveTixData(
            mImgResultBytes = AppUtils.toJpegByteArray(resultImage),
            mImgPreviewBytes = AppUtils.toJpegByteArray(mediaImage),
            mImgOriginalBytes = AppUtils.toJpegByteArray(originBitmap),
            scaleToResultSize = scale,
            isSuccess = true,
        )

        // Reached only after lastResultData has been assigned, so the view receives the new data.
        binding.editorView.apply {
            setOnFrameExpandDefault(BrareLorActionCallback(this@loadImageFromPathSuspend, 14))
            setBitmapDefault(lastResultData)
        }
    } catch (e: Exception) {
        // Errors are only printed. A failure before lastResultData is assigned leaves it
        // unchanged.
        e.printStackTrace()
    }
}
