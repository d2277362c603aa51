/*
 * Runs the AI editor jobs (replace, expand, erase, upscale and image generation) through Retrofit
 * and publishes their outcomes through LiveData fields. The replace, expand and erase requests
 * encode the image and mask into a multipart body on an IO coroutine, then enqueue an
 * ApiResponseCallback. Image generation and result polling instead enqueue GenerateCallback or
 * EditorResponseCallback, passing this ViewModel so they can post into its fields. Upscaling runs
 * entirely in one coroutine with blocking calls and polls once a second until an image body
 * arrives. The shared isCancelled flag stops that loop and suppresses posting. The companion
 * helpers decode zipped images and composite a generated image back over the original for erase
 * and expand results.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import app.room.adapter.AIArtEntity
import brarelor.GenerateCallback
import brarelor.callbacks.ApiResponseCallback
import android.net.Uri
import com.caltabex.aiartgenerator.model.ReplaceData
import com.caltabex.aiartgenerator.model.UpscaleData
import com.caltabex.aiartgenerator.model.convertDataToJson
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Environment
import android.util.Size
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiService
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.model.ResultEditorData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import api.toQueryMap
import apiclient.ApiClientProvider
import okhttp3.ResponseBody
import retrofit2.Call
import app.util2.AppUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.zip.ZipInputStream

/**
 * Drives the AI editor requests. Poll results arrive through EditorResponseCallback, which writes
 * into these LiveData fields.
 */
class AiEditorViewModel : ViewModel() {

    var pendingCall: Call<ResponseBody>? = null
    /**
     * Reassigned by callAPICheckResult and callAPICheckResultErase. It is null until the first
     * poll starts.
     */
    var currentCall: Call<ResponseBody>? = null
    /**
     * Starts false. runUpscale posts true when either the submit or a poll answers HTTP 403.
     */
    val forbiddenResult by lazy { MutableLiveData(false) }
    /**
     * Posted with null when requestImageGeneration gets a mode other than 0. It is also posted
     * with null when a replace, expand or erase job starts without its image or mask bitmap.
     */
    val errorResult by lazy { MutableLiveData<MutableList<ResultEditorData>?>() }
    val successResult by lazy { MutableLiveData<ArrayList<ResultEditorData>?>() }
    private val auxiliaryEvent by lazy { MutableLiveData<Any?>() }
    val auxiliaryState by lazy { MutableLiveData<Any?>() }
    val auxiliaryResult by lazy { MutableLiveData<Any?>() }
    /**
     * While true, EditorResponseCallback ignores responses.
     */
    var isCancelled = false

    /**
     * The host lookup is asynchronous. Every input, including this ViewModel, goes to
     * GenerateCallback, which handles the lookup's response.
     */
    fun requestImageGeneration(
        data: ReplaceImageData,
        appCheckToken: String,
        headers: LinkedHashMap<String, String>?,
        isExpand: Boolean,
        mode: Int,
        genPrompt: String
    ) {
        // Only mode 0 is sent. Any other mode posts a null error at once.
        if (mode != 0) {
            errorResult.postValue(null)
            return
        }

        // The shared Retrofit instance is built once (ApiClientProvider) and reused. Its
        // interceptor logs full request and response bodies.
        val response = ApiClientProvider.getClient("https://service.example/").create(ApiService::class.java).getWorkerHost()
        response.enqueue(
            GenerateCallback(
                this,
                isExpand,
                data,
                appCheckToken,
                headers,
                mode,
                genPrompt
            )
        )
    }

    /**
     * This matches callAPICheckResult except that EditorResponseCallback receives 1 as its last
     * argument instead of 0.
     */
    fun callAPICheckResultErase(
        data: ReplaceImageData,
        size: Size,
        endpoint: String,
        resultApi: ResultAPIResponse,
        appCheckToken: String,
        headers: LinkedHashMap<String, String>?
    ) {
        // A fresh token is made for every poll, while resultApi.requestId and targetServer
        // identify the job.
        val token = AppUtils.createAuthToken()
        // Each poll overwrites currentCall, so it only ever holds the latest request.
        currentCall = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
            .checkResult(token, appCheckToken, resultApi.requestId, resultApi.targetServer, headers.toQueryMap())
        currentCall?.enqueue(
            EditorResponseCallback(
                this,
                data,
                size,
                endpoint,
                resultApi,
                appCheckToken,
                headers,
                1
            )
        )
    }

    /**
     * Polls the job that resultApi names on the given endpoint. The headers map is turned into
     * query parameters through toQueryMap, and the callback receives 0 as its last argument.
     */
    fun callAPICheckResult(
        data: ReplaceImageData,
        size: Size,
        endpoint: String,
        resultApi: ResultAPIResponse,
        appCheckToken: String,
        headers: LinkedHashMap<String, String>?
    ) {
        val token = AppUtils.createAuthToken()
        currentCall = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
            .checkResult(token, appCheckToken, resultApi.requestId, resultApi.targetServer, headers.toQueryMap())
        currentCall?.enqueue(
            EditorResponseCallback(
                this,
                data,
                size,
                endpoint,
                resultApi,
                appCheckToken,
                headers,
                0
            )
        )
    }

    /**
     * Returns a new, empty .jpg file under DCIM/AI Art on shared external storage. createTempFile
     * creates the file on disk before it returns.
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        // The timestamp is only the temp-file prefix. createTempFile adds a unique part, so two
        // calls in the same second do not collide.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis())
        val storageDir = File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}/AI Art/")
        if (!storageDir.exists()) {
            // The mkdirs result is not checked. createTempFile throws IOException if the directory
            // still does not exist.
            storageDir.mkdirs()
        }
        return File.createTempFile(timeStamp, ".jpg", storageDir)
    }

    /**
     * The coroutine runs on Dispatchers.IO because JPEG and PNG encoding of both bitmaps happens
     * before the request is queued. The network call itself is then enqueued asynchronously.
     * promptEntity is not read here.
     */
    fun onReplace(
        data: ReplaceImageData,
        prompt: String,
        endpoint: String,
        appCheckToken: String,
        headers: LinkedHashMap<String, String>?,
        retry: Int = 0,
        promptEntity: AIArtEntity? = null
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // If either bitmap is missing, a null error is posted and no request is made.
            // return@launch can carry postValue because that call returns Unit.
            val image = data.mBitmapRectOriginalReplace ?: return@launch errorResult.postValue(null)
            val mask = data.mBitmapRectMaskReplace ?: return@launch errorResult.postValue(null)
            // A null headers map becomes an empty map. The same map is handed to the callback
            // together with retry.
            val params = headers ?: LinkedHashMap()
            // ReplaceData(prompt) supplies the JSON part. onErase sends an empty object instead,
            // and onExpand sends the canvas size.
            val body = editorRequestBody(ReplaceData(prompt).convertDataToJson(), image, mask)
            // The cast to Call<Any> lets one ApiResponseCallback type serve all three submit
            // calls. The Size passed to it is taken from the image that was actually sent.
            val call = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
                .submitReplace("Bearer ${AppUtils.getAccessToken()}", appCheckToken, body, params.toQueryMap())
            // The replace answer is handled like an erase: the result is pasted through the mask.
            @Suppress("UNCHECKED_CAST")
            (call as Call<Any>).enqueue(
                ApiResponseCallback(this@AiEditorViewModel, data, appCheckToken, params, retry, Size(image.width, image.height), endpoint, 0)
            )
        }
    }

    /**
     * Follows the same flow as onReplace, except the JSON part carries only the canvas size. The
     * callback's last argument is 1 here, while replace and erase pass 0.
     */
    fun onExpand(
        data: ReplaceImageData,
        endpoint: String,
        appCheckToken: String,
        headers: LinkedHashMap<String, String>?,
        retry: Int = 0,
        promptEntity: AIArtEntity? = null
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val image = data.mBitmapRectOriginalReplace ?: return@launch errorResult.postValue(null)
            val mask = data.mBitmapRectMaskReplace ?: return@launch errorResult.postValue(null)
            val params = headers ?: LinkedHashMap()
            // The image is already the expanded canvas (the original in place, white around it);
            // the mask is white where new content is wanted.
            val json = "{\"width\":${image.width},\"height\":${image.height}}"
            val body = editorRequestBody(json, image, mask)
            val call = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
                .submitExpand("Bearer ${AppUtils.getAccessToken()}", appCheckToken, body, params.toQueryMap())
            @Suppress("UNCHECKED_CAST")
            (call as Call<Any>).enqueue(
                ApiResponseCallback(this@AiEditorViewModel, data, appCheckToken, params, retry, Size(image.width, image.height), endpoint, 1)
            )
        }
    }

    /**
     * Follows the same flow as onReplace, but the JSON part is an empty object, so the request
     * carries only the picture and the mask.
     */
    fun onErase(
        data: ReplaceImageData,
        endpoint: String,
        appCheckToken: String,
        headers: LinkedHashMap<String, String>?,
        retry: Int = 0,
        promptEntity: AIArtEntity? = null
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val image = data.mBitmapRectOriginalReplace ?: return@launch errorResult.postValue(null)
            val mask = data.mBitmapRectMaskReplace ?: return@launch errorResult.postValue(null)
            val params = headers ?: LinkedHashMap()
            val body = editorRequestBody("{}", image, mask)
            val call = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)
                .submitErase("Bearer ${AppUtils.getAccessToken()}", appCheckToken, body, params.toQueryMap())
            @Suppress("UNCHECKED_CAST")
            (call as Call<Any>).enqueue(
                ApiResponseCallback(this@AiEditorViewModel, data, appCheckToken, params, retry, Size(image.width, image.height), endpoint, 0)
            )
        }
    }

    /** Result of an AI upscale (null = failed). */
    val upscaleResult by lazy { MutableLiveData<ResultEditorData?>() }

    /** Saved image Uri (null = failed), posted by SaveImageAction. */
    val saveImageSuccess: Lazy<MutableLiveData<Uri?>> = lazy { MutableLiveData<Uri?>() }

    /**
     * AI upscale of [bitmap] (the full image): host lookup, submit ("img" + {"prompt":"","upscale":"4k"}),
     * then one poll a second until the image arrives; posts the upscaled image to [upscaleResult].
     */
    fun requestUpscale(
        bitmap: Bitmap,
        cropRect: RectF,
        rectExpand: RectF?,
        appCheckToken: String,
        headers: LinkedHashMap<String, String>?
    ) {
        // Any exception from the blocking calls is printed and turned into a null result. cropRect
        // and rectExpand are not used in the upscale request.
        viewModelScope.launch(Dispatchers.IO) {
            val result = try {
                runUpscale(bitmap, appCheckToken, headers ?: LinkedHashMap())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // A cancel during the run suppresses every post, so observers see neither the success
            // value nor the null failure.
            if (isCancelled) return@launch
            if (result == null) {
                upscaleResult.postValue(null)
                return@launch
            }
            // Three versions are built from the result: two copies passed through scaleToFit with
            // the limits 2480 and 512, and the result itself. All three are posted as JPEG bytes.
            val largeBitmap = AppUtils.scaleToFit(result, 2480)
            val smallBitmap = AppUtils.scaleToFit(result, 512)
            // The frame keeps the working-image size (2480 px copy) of the new image.
            val frame = RectF(0f, 0f, largeBitmap.width.toFloat(), largeBitmap.height.toFloat())
            // The fifth argument is the full width divided by the working width. Example: a 4960
            // px wide result whose working copy is 2480 px wide gives 2.0.
            upscaleResult.postValue(
                ResultEditorData(
                    AppUtils.toJpegByteArray(largeBitmap),
                    AppUtils.toJpegByteArray(smallBitmap),
                    AppUtils.toJpegByteArray(result), frame, result.width.toFloat() / largeBitmap.width, true, true
                )
            )
        }
    }

    /**
     * Every request here runs synchronously with execute() inside the caller's IO coroutine. It
     * returns null when the lookup gives no host, when the submit is forbidden or has no body,
     * when a poll fails or has no body, or when cancellation ends the loop.
     */
    private suspend fun runUpscale(bitmap: Bitmap, appCheckToken: String, params: LinkedHashMap<String, String>): Bitmap? {
        val host = ApiClientProvider.getClient("https://service.example/").create(ApiService::class.java)
            .getWorkerHost().execute().body()?.host
        // Both null and an empty host string stop the job before anything is uploaded.
        if (host.isNullOrEmpty()) return null
        // The submit and every poll go to the worker host named by the lookup, not to the fixed
        // base URL.
        val service = ApiClientProvider.getClient("https://$host/").create(ApiService::class.java)
        val imageBytes = AppUtils.toJpegByteArray(bitmap)
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("img", "image.jpg", imageBytes.toRequestBody("image/jpg".toMediaType(), 0, imageBytes.size))
            .addPart(UpscaleData().convertDataToJson().toRequestBody("application/json".toMediaType()))
            .build()
        val submit = service.submitUpscale("Bearer ${AppUtils.getAccessToken()}", appCheckToken, body, params.toQueryMap()).execute()
        // A 403 is reported through forbiddenResult so observers can tell it apart from other
        // failures, which only produce null.
        if (submit.code() == 403) {
            forbiddenResult.postValue(true)
            return null
        }
        val job = submit.body() ?: return null
        // isCancelled is checked before each poll. Setting it ends the loop within about a second,
        // but a request already in flight still completes first.
        while (!isCancelled) {
            val poll = service.checkUpscale(AppUtils.createAuthToken(), appCheckToken, job.requestId, params.toQueryMap()).execute()
            if (poll.code() == 403) {
                forbiddenResult.postValue(true)
                return null
            }
            // Any status other than 200 or 403 ends the job at once, with no retry.
            if (poll.code() != 200) return null
            val responseBody = poll.body() ?: return null
            // A body that is not an image means the job is still pending. Only an image content
            // type, such as image/jpeg, ends the polling. decodeStream returns null if those bytes
            // cannot be decoded.
            if (responseBody.contentType()?.type == "image") {
                return BitmapFactory.decodeStream(responseBody.byteStream())
            }
            // The unused body is closed before waiting, so each poll releases its connection.
            responseBody.close()
            // delay suspends the coroutine rather than blocking the IO thread between polls.
            delay(1000)
        }
        return null
    }

    /** Multipart body of an editor job: the JSON fields, the picture ("img") and the mask ("mask", PNG). */
    private fun editorRequestBody(json: String, image: Bitmap, mask: Bitmap): MultipartBody {
        val imageBytes = AppUtils.toJpegByteArray(image)
        val maskStream = ByteArrayOutputStream()
        // PNG is lossless and ignores the quality value, so the mask keeps its exact pixels and
        // alpha.
        mask.compress(Bitmap.CompressFormat.PNG, 100, maskStream)
        val maskBytes = maskStream.toByteArray()
        return MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("img", "image.jpg", imageBytes.toRequestBody("image/jpg".toMediaType(), 0, imageBytes.size))
            .addFormDataPart("mask", "mask.png", maskBytes.toRequestBody("image/png".toMediaType(), 0, maskBytes.size))
            .addPart(json.toRequestBody("application/json".toMediaType()))
            .build()
    }

    /**
     * These are stateless helpers, so they can be called without a ViewModel instance.
     */
    companion object {

        /**
         * Decodes every non-directory entry in archive order, buffering each one fully. It throws
         * if an entry is not a decodable image. Closing the ZipInputStream also closes
         * inputStream.
         */
        fun unzipBitmaps(inputStream: InputStream): ArrayList<Bitmap> {
            val bitmaps = arrayListOf<Bitmap>()
            val zipInputStream = ZipInputStream(inputStream)
            try {
                var entry = zipInputStream.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) {
                        val outputStream = ByteArrayOutputStream()
                        // Each entry is read in 1 KB chunks. Here read returns -1 at the end of
                        // the current entry, not at the end of the archive.
                        val buffer = ByteArray(1024)
                        var length: Int
                        while (zipInputStream.read(buffer).also { length = it } != -1) {
                            outputStream.write(buffer, 0, length)
                        }
                        val byteArray = outputStream.toByteArray()
                        val bitmap =
                            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                        bitmaps.add(bitmap!!)
                        outputStream.close()
                    }
                    // closeEntry skips any unread data, so nextEntry starts at the following
                    // entry.
                    zipInputStream.closeEntry()
                    entry = zipInputStream.nextEntry
                }
            } finally {
                zipInputStream.close()
            }
            return bitmaps
        }

        /**
         * Returns null if the mask bitmap, the replace bitmap or the original is missing. The
         * output has the original's size. The generated image is fitted to the replace bitmap's
         * size and drawn only where the mask allows.
         */
        fun composeEraseBitmap(
            data: ReplaceImageData,
            bitmap: Bitmap,
            size: Size
        ): Bitmap? {
            if (data.mBitmapRectOriginalMaskReplace == null) return null
            if (data.mBitmapRectOriginalReplace == null) return null
            val width = data.mBitmapRectOriginalReplace!!.width
            val height = data.mBitmapRectOriginalReplace!!.height
            if (data.mBitmapOriginal == null) return null
            data.mRectOriginal
            val rectReplace = data.mRectMask
            // The generated image is fitted to the replace bitmap's width and height, with size
            // passed through unchanged.
            val newBitmap = AppUtils.scaleAndCrop(
                bitmap,
                width,
                height,
                size
            )
            // Drawing onto a fresh ARGB_8888 bitmap leaves data.mBitmapOriginal unmodified, and
            // the alpha channel is available for masking.
            val finalBitmap = Bitmap.createBitmap(
                data.mBitmapOriginal!!.width,
                data.mBitmapOriginal!!.height,
                Bitmap.Config.ARGB_8888
            )
            val canvasCombine = Canvas(finalBitmap)
            // The original is drawn first, at full size and at its own pixel coordinates.
            canvasCombine.drawBitmap(data.mBitmapOriginal!!, 0f, 0f, Paint())
            // mRectMask is in scaled coordinates; multiplying by data.scale maps it onto the
            // original's pixels.
            val rectF = RectF(
                rectReplace.left * data.scale,
                rectReplace.top * data.scale,
                rectReplace.right * data.scale,
                rectReplace.bottom * data.scale
            )
            // The whole generated image is the source, and drawBitmap stretches it into rectF.
            // Example: a mask rect of (50,40,150,140) with scale 2.0 gives a rectF of
            // (100,80,300,280).
            val newBitmapRect = Rect(0, 0, newBitmap.width, newBitmap.height)
            // DST_IN keeps each generated pixel multiplied by the mask's alpha at that spot. Soft
            // mask edges therefore blend the patch into the original.
            val paintRect = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            }
            // The separate layer makes DST_IN cut only the generated pixels to the mask's alpha.
            // restore then composites that layer over the original, so the original shows outside
            // the mask.
            canvasCombine.saveLayer(null, Paint())
            canvasCombine.drawBitmap(newBitmap, newBitmapRect, rectF, Paint())
            // The mask is stretched into the same rectF, so its pixels line up with the generated
            // patch.
            canvasCombine.drawBitmap(
                data.mBitmapRectOriginalMaskReplace!!,
                Rect(0, 0, data.mBitmapRectOriginalMaskReplace!!.width, data.mBitmapRectOriginalMaskReplace!!.height),
                rectF,
                paintRect
            )
            canvasCombine.restore()
            return finalBitmap
        }

        /**
         * The output has the replace bitmap's size. When the mask equals the original rect,
         * nothing was expanded and the fitted result is returned directly.
         */
        fun composeExpandedBitmap(
            data: ReplaceImageData,
            bitmap: Bitmap,
            size: Size
        ): Bitmap? {
            if (data.mBitmapRectOriginalReplace == null) return null
            val width = data.mBitmapRectOriginalReplace!!.width
            val height = data.mBitmapRectOriginalReplace!!.height
            if (data.mBitmapOriginal == null) return null
            val rectOriginal = data.mRectOriginal
            val rectMask = data.mRectMask
            // RectF equality compares all four edges, so an expansion on any single side takes the
            // compositing path below.
            if (rectMask == rectOriginal) {
                return AppUtils.scaleAndCrop(
                    bitmap,
                    width,
                    height,
                    size
                )
            }
            val newBitmap = AppUtils.scaleAndCrop(
                bitmap,
                width,
                height,
                size
            )
            // The output canvas has the replace bitmap's size, and the fitted generated image
            // fills it from (0,0).
            val combinedBitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(combinedBitmap)
            val matrix = Matrix()
            val paint = Paint()
            // The generated image is the background; the original is drawn over it inside the
            // clip.
            canvas.drawBitmap(newBitmap, 0f, 0f, paint)
            // The whole original is the source rectangle. Where it lands and how much of it shows
            // are set by matrixRect and currentMaskRect.
            val bitmapRect = Rect(0, 0, data.mBitmapOriginal!!.width, data.mBitmapOriginal!!.height)
            val currentMaskRect = RectF(rectOriginal)
            val matrixRect = RectF(rectOriginal)
            // Inset the original by about 10% on each side that was expanded
            val weight = rectOriginal.width() * (1 - 0.9)
            val heightOffset = rectOriginal.height() * (1 - 0.9)
            // Only sides where the mask reaches past the original are inset. Example: a 1000 px
            // wide original expanded only to the left has its clip's left edge moved in by about
            // 100 px, and its right edge stays put.
            if (rectMask.left < rectOriginal.left) {
                currentMaskRect.left += weight.toFloat()
            }
            if (rectMask.right > rectOriginal.right) {
                currentMaskRect.right -= weight.toFloat()
            }
            if (rectMask.top < rectOriginal.top) {
                currentMaskRect.top += heightOffset.toFloat()
            }
            if (rectMask.bottom > rectOriginal.bottom) {
                currentMaskRect.bottom -= heightOffset.toFloat()
            }
            // Both axes use widthExpand / mask width, which keeps the aspect ratio. The scale is
            // about the mask's top-left, then the translate moves that corner to (0,0). Example:
            // mask left 100, width 2000, widthExpand 1000 gives scale 0.5, so an original left
            // edge at 300 maps to 100.
            matrix.postScale(
                data.widthExpand / rectMask.width(),
                data.widthExpand / rectMask.width(),
                rectMask.left,
                rectMask.top
            )
            matrix.postTranslate(-rectMask.left, -rectMask.top)

            // matrixRect is where the whole original lands. The inset currentMaskRect clips it, so
            // a band of generated pixels stays visible just inside each expanded edge.
            matrix.mapRect(currentMaskRect)
            // mapRect replaces each rect's values with the bounds of its mapped corners, in canvas
            // pixels.
            matrix.mapRect(matrixRect)
            canvas.run {
                // save and restore confine the clip to this one draw, so the canvas is unclipped
                // again afterwards.
                save()
                clipRect(currentMaskRect) // Chứa offset tương đối
                drawBitmap(data.mBitmapOriginal!!, bitmapRect, matrixRect, paint)
                restore()
            }
            return combinedBitmap
        }

    }

}
