/*
 * Exposes LiveData holders for erase, replace, outpaint, status and expand results, plus entry
 * points that start that work on the IO dispatcher through viewModelScope by delegating to
 * coroutine functions with this view model. requestExpand and requestExpandStatus build an
 * ApiService for the given endpoint and create a checkResult call from a fresh auth token, the
 * app-check token, the response's request id and target server, and the room params as a query
 * map. Each stores that call in currentCall, then enqueues it with a callback that receives this
 * view model and the original arguments. The companion's composeMaskedBitmap is a pure helper that
 * lays the original image over a scaled replacement bitmap.
 */
package com.caltabex.aiartgenerator.ui.edit_image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiService
import api.toQueryMap
import apiclient.ApiClientProvider
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.editimage.ReplaceListener
import retrofit2.Call
import app.util2.AppUtils
import okhttp3.ResponseBody
import java.util.LinkedHashMap

class EditImageViewModel : ViewModel() {

    /**
     * Each holder is created lazily on first access and typed Any?, so observers must check what
     * was posted before using it.
     */
    val eraseState: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val replaceState: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val outpaintState: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val statusState: MutableLiveData<Any?> by lazy { MutableLiveData() }

    val expandState: MutableLiveData<Any?> by lazy { MutableLiveData() }
    var isCancelled: Boolean = false
    var requestCall: Call<*>? = null
    /**
     * Each requestExpand or requestExpandStatus call overwrites this, so it always refers to the
     * most recently created checkResult call.
     */
    var currentCall: Call<ResponseBody>? = null

    fun requestExpand(
        replaceImageData: ReplaceImageData,
        size: Size,
        endpoint: String,
        body: GenerateData?,
        context: Context,
        resultAPIResponse: ResultAPIResponse,
        appCheckToken: String,
        roomParams: LinkedHashMap<*, *>?,
    ) {
        val authorization = AppUtils.createAuthToken()
        val prompt = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
        // If prompt is null, currentCall becomes null and the enqueue below is skipped, so no
        // callback ever runs.
        currentCall =
            prompt?.checkResult(
                authorization,
                appCheckToken,
                resultAPIResponse.requestId,
                resultAPIResponse.targetServer,
                roomParams.toQueryMap()
            )
        // The request is asynchronous. A null body is replaced by a fresh GenerateData() so the
        // callback always receives a non-null one.
        currentCall?.enqueue(
            CheckResultCallback(
                this,
                replaceImageData,
                size,
                endpoint,
                body ?: GenerateData(),
                context,
                resultAPIResponse,
                appCheckToken,
                anyParams(roomParams)
            )
        )
    }

    /**
     * Builds the same checkResult request as requestExpand but takes no body or context, and hands
     * the result to CheckResultExpandCallback.
     */
    fun requestExpandStatus(
        replaceImageData: ReplaceImageData,
        size: Size,
        endpoint: String,
        resultAPIResponse: ResultAPIResponse,
        appCheckToken: String,
        roomParams: LinkedHashMap<*, *>?,
    ) {
        val authorization = AppUtils.createAuthToken()
        val prompt = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
        currentCall =
            prompt?.checkResult(
                authorization,
                appCheckToken,
                resultAPIResponse.requestId,
                resultAPIResponse.targetServer,
                roomParams.toQueryMap()
            )
        currentCall?.enqueue(
            CheckResultExpandCallback(
                this,
                replaceImageData,
                size,
                endpoint,
                resultAPIResponse,
                appCheckToken,
                anyParams(roomParams)
            )
        )
    }


    fun onEraser(
        context: Context?,
        data: ReplaceImageData?,
        endpoint: String,
        appCheckToken: String,
        body: GenerateData?,
        roomParams: LinkedHashMap<*, *>?,
        callback: ReplaceListener?
    ) {
        // The work is launched in viewModelScope, so it is cancelled when the view model is
        // cleared. Dispatchers.IO keeps it off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            eraseCoroutine(
                context,
                body,
                data,
                this@EditImageViewModel,
                endpoint,
                appCheckToken,
                roomParams,
                callback = callback
            )
        }
    }

    fun onReplaceImage(
        data: ReplaceImageData?,
        context: Context?,
        endpoint: String,
        body: GenerateData?,
        appCheckToken: String,
        roomParams: LinkedHashMap<*, *>?,
        callback: ReplaceListener?
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            replaceImageCoroutine(
                context,
                body,
                data,
                this@EditImageViewModel,
                endpoint,
                appCheckToken,
                roomParams,
                callback = callback
            )
        }
    }

    /**
     * time defaults to 0 and callback to null; both are passed to expandCoroutine unchanged.
     */
    fun onExpand(
        context: Context?,
        replaceImageData: ReplaceImageData,
        body: GenerateData?,
        endpoint: String,
        appCheckToken: String,
        roomParams: LinkedHashMap<*, *>?,
        time: Int = 0,
        callback: ReplaceListener? = null
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            expandCoroutine(
                callback,
                replaceImageData,
                this@EditImageViewModel,
                context,
                body,
                appCheckToken,
                endpoint,
                roomParams,
                time
            )
        }
    }

    companion object {
        /**
         * Returns null when the data has no replace rectangle or no original bitmap. Otherwise the
         * result is exactly the size of the replace rectangle.
         */
        fun composeMaskedBitmap(
            data: ReplaceImageData,
            bitmapOriginReplace: Bitmap,
            fitSize: Size
        ): Bitmap? {
            val rectExpand = data.mBitmapRectOriginalReplace ?: return null
            val scaleWidth = rectExpand.width
            val scaleHeight = rectExpand.height
            val originalBitmap = data.mBitmapOriginal ?: return null
            val rectOrigin = data.mRectOriginal
            val rectMask = data.mRectMask

            // AppUtils.scaleBitmap runs first, and createScaledBitmap then forces the result to
            // exactly scaleWidth by scaleHeight with filtering, so it fills the canvas.
            val scaledReplace = Bitmap.createScaledBitmap(
                AppUtils.scaleBitmap(bitmapOriginReplace, scaleWidth, scaleHeight, fitSize),
                scaleWidth, scaleHeight, true
            )

            val bitmapUpscale = Bitmap.createBitmap(
                scaleWidth,
                scaleHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmapUpscale)
            val matrix = Matrix()

            // The replacement covers the whole canvas and acts as the background beneath the
            // original.
            canvas.drawBitmap(scaledReplace, 0f, 0f, Paint().apply {})

            // vẽ ảnh gốc ban đầu
            val originalBitmapRect = Rect(0, 0, originalBitmap.width, originalBitmap.height)
            val path = RectF(rectOrigin)
            val rectScaleOrigin = RectF(rectOrigin)
            // Gives about 0.1, so a 500-pixel-wide original yields paddingX of about 50.
            val defaultPadding = 1 - 0.9
            val paddingX = (rectOrigin.width() * defaultPadding).toFloat()
            val paddingY = (rectOrigin.height() * defaultPadding).toFloat()

            // Shrink the clip on each side where the mask extends past the original
            if (rectMask.left < rectOrigin.left) {
                path.left += paddingX
            }
            if (rectMask.right > rectOrigin.right) {
                path.right -= paddingX
            }
            if (rectMask.top < rectOrigin.top) {
                path.top += paddingY
            }
            if (rectMask.bottom > rectOrigin.bottom) {
                path.bottom -= paddingY
            }

            // The transform moves the mask's top-left corner to the origin, then scales both axes
            // by widthExpand / mask width, which keeps the aspect ratio. Example: mask left 100,
            // mask width 400 and widthExpand 800 map x = 300 to 200, then to 400.
            matrix.postTranslate(-rectMask.left, -rectMask.top)
            matrix.postScale(
                data.widthExpand / rectMask.width(),
                data.widthExpand / rectMask.width(),
                0f,
                0f
            )
            // The clip and the destination rectangle use the same transform, so the clip's inset
            // sides leave a strip of the replacement visible wherever the mask reaches past the
            // original.
            matrix.mapRect(path)
            matrix.mapRect(rectScaleOrigin)

            // save/restore keeps the clip limited to this single draw.
            canvas.save()
            canvas.clipRect(path)
            // The whole original bitmap is stretched into rectScaleOrigin, but only the part
            // inside the clip is painted.
            canvas.drawBitmap(
                originalBitmap,
                originalBitmapRect,
                rectScaleOrigin,
                Paint().apply { })
            canvas.restore()
            return bitmapUpscale
        }
    }
}
