/*
 * Backs the preview screen. Each operation runs a network call, a local resize, a file write or a
 * database change, then reports its outcome by posting to one of the LiveData fields the screen
 * observes; null or false stands for failure. Server work starts in sendGenerateRequest, and
 * GenerateCallback takes over from there. Refine and upscale status is then polled through
 * callAPICheckRefine and callAPICheckResultUpscale, which hand this ViewModel to
 * RefineCheckCallback and UpscaleCheckCallback so those can post results and re-issue the check.
 * Stored results live in an app-private directory named after the group's parentId as "<id>.png",
 * a layout that saveResultImage and removeFile share, while Room rows track each result and each
 * group's card.
 */
package com.caltabex.aiartgenerator.ui.preview_discover

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiService
import api.toQueryMap
import apiclient.ApiClientProvider
import app.preview.GenerateCallback
import app.util2.AppUtils
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.model.hasMap
import com.caltabex.aiartgenerator.utils.Resolution
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.room.adapter.ResultEntity
import app.room.adapter.toEntity
import app.room.adapter.toResultData
import com.caltabex.aiartgenerator.room.AIArtDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat

class PreviewViewModel : ViewModel() {
    private val firestore = Firebase.firestore
    /**
     * Every channel is typed Any?, so observers must cast what they receive; each one is created
     * on first access.
     */
    val loadingLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val errorLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    /**
     * Receives a Pair of the refined bitmap and its GenerateData from RefineCheckCallback, or null
     * when the check fails or the image can't be decoded.
     */
    val refineLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    /**
     * saveToHistory posts the ResultData it stored here once its database rows are written.
     */
    val progressLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    /**
     * saveImage posts the gallery Uri here, or null when there is no bitmap or the write throws.
     */
    val cacheLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    /**
     * Gets the upscaled bitmap, or null, from UpscaleCheckCallback; it also gets null at once when
     * onUpScale or onDownScale lack a bitmap or a context.
     */
    val upscaleLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    /**
     * Gets true after saveResultImage writes the PNG, or false when that write throws an
     * IOException.
     */
    val savedLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    /**
     * getListHistory posts the group's results here as a List of ResultData.
     */
    val historyLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }

    /*using for checking API refine status*/
    fun callAPICheckRefine(endpoint: String, generateData: GenerateData?, context: Context, resultAPIResponse: ResultAPIResponse, appCheckToken: String?, extras: LinkedHashMap<String, String>?) {
        // A fresh auth token is made for every check, so each repeated poll sends its own.
        val token = AppUtils.createAuthToken()
        // The callback gets every argument of this call so that, while the server answers with
        // something other than an image, it can call this method again with the same request id.
        ApiClientProvider.getClient(endpoint).create(ApiService::class.java).checkRefine(token, appCheckToken, resultAPIResponse.requestId, extras.toQueryMap()).enqueue(RefineCheckCallback(this, generateData, endpoint, context, resultAPIResponse, appCheckToken, extras))
    }

    /*using for checking API upscale status*/
    fun callAPICheckResultUpscale(endpoint: String, resultData: ResultData, generateData: GenerateData?, context: Context, resultAPIResponse: ResultAPIResponse, appCheckToken: String?, extras: LinkedHashMap<String, String>?) {
        val token = AppUtils.createAuthToken()
        // Follows the same pattern as the refine check; resultData rides along so the callback can
        // store the decoded image under the right group and id.
        ApiClientProvider.getClient(endpoint).create(ApiService::class.java).checkUpscale(token, appCheckToken, resultAPIResponse.requestId, extras.toQueryMap()).enqueue(UpscaleCheckCallback(this, resultData, context, endpoint, generateData, resultAPIResponse, appCheckToken, extras))
    }

    /*using for create new image file for saving image*/
    @Throws(IOException::class)
    fun createImageFile(): File {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/AI Art/")
        if (!dir.exists()) dir.mkdirs()
        // createTempFile puts a random number between the timestamp prefix and ".png", so two
        // saves in the same second get different names; saveImage uses this below Android Q.
        return File.createTempFile(SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()), ".png", dir)
    }

    /*using for create new generate image*/
    fun sendGenerateRequest(isRefine: Boolean, resultData: ResultData, generateData: GenerateData?, context: Context?, inputBitmap: Bitmap, appCheckToken: String?, extras: LinkedHashMap<String, String>?, shouldSend: Boolean) {
        // With shouldSend false the call returns without posting anything, so no observer is told.
        if (!shouldSend) return
        // The Retrofit instance is built once and cached by ApiClientProvider.
        ApiClientProvider.getClient("https://service.example/").create(ApiService::class.java)
            .getWorkerHost()
            .enqueue(GenerateCallback(isRefine, this, resultData, generateData, context, inputBitmap, appCheckToken, extras))
    }

    /*using for upscale image to 2K*/
    fun onUpScale(resultData: ResultData, context: Context?, bitmap: Bitmap?, inputResolution: Resolution) {
        // Both inputs are needed. When either is missing, upscaleLiveData is set to null at once
        // with setValue, so this branch must run on the main thread.
        if (bitmap != null && context != null) {
            viewModelScope.launch(Dispatchers.IO) {
                // performOnUpScale receives this ViewModel so it can post its result;
                // inputResolution tells it the size the bitmap already has.
                performOnUpScale(context, bitmap, resultData, this@PreviewViewModel, inputResolution)
            }
        } else {
            upscaleLiveData.value = null
        }
    }

    /*using for downscale 2K image to the selected resolution*/
    fun onDownScale(resultData: ResultData, context: Context?, bitmap: Bitmap?, outputResolution: Resolution) {
        if (bitmap != null && context != null) {
            viewModelScope.launch(Dispatchers.IO) {
                // Has the same shape as onUpScale, but outputResolution is the target size that
                // the 2K bitmap is shrunk to.
                performOnDownScale(context, bitmap, resultData, this@PreviewViewModel, outputResolution)
            }
        } else {
            upscaleLiveData.value = null
        }
    }

    /*using for refine result upscale image with api*/
    fun requestImageRefine(resultData: ResultData, generateData: GenerateData?, context: Context?, endpoint: String, inputBitmap: Bitmap, appCheckToken: String?, extras: LinkedHashMap<String, String>?, isSaving: Boolean = true) {
        viewModelScope.launch(Dispatchers.IO) {
            // isSaving is passed through to performRefine unchanged; nothing is posted from here.
            performRefine(endpoint, context, generateData, inputBitmap, appCheckToken, extras, this@PreviewViewModel, resultData, isSaving)
        }
    }

    /*using for upscale result upscale image with api*/
    fun requestResultUpscale(resultData: ResultData, generateData: GenerateData?, context: Context?, endpoint: String, inputBitmap: Bitmap, appCheckToken: String?, extras: LinkedHashMap<String, String>?, isSaving: Boolean = true) {
        viewModelScope.launch(Dispatchers.IO) {
            // isSaving is passed through to performUpscale unchanged; nothing is posted from here.
            performUpscale(endpoint, context, generateData, inputBitmap, appCheckToken, extras, this@PreviewViewModel, resultData, isSaving)
        }
    }

    /*using for save result upscale image in local device storage*/
    fun saveResultImage(resultData: ResultData, context: Context, bitmap: Bitmap?) {
        // A null bitmap is ignored, and nothing is posted to savedLiveData.
        if (bitmap != null) {
            try {
                // getDir creates the private directory named after parentId when it is missing;
                // the file is named after the result id, so saving the same result again
                // overwrites it.
                FileOutputStream(File(ContextWrapper(context.applicationContext).getDir(resultData.parentId, Context.MODE_PRIVATE), resultData.id + ".png")).use {
                    // PNG is lossless, so the quality value 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    it.flush()
                }
                // Only IOException is caught; any other exception leaves savedLiveData unposted
                // and reaches the caller.
                savedLiveData.postValue(true)
            } catch (e: IOException) {
                e.printStackTrace()
                savedLiveData.postValue(false)
            }
        }
    }

    /*update onboarding data*/
    fun updateOnboardingDocument(token: String, viewTutorial: Int, viewLimit: Long, listener: (Any?) -> Unit) {
        FirebaseData(token, viewTutorial, viewLimit, 1)
        // Firestore update fails if the document does not exist. The listener gets true on success
        // and false on failure.
        firestore.collection("onboarding").document(token).update(hasMap(refillCount = 1, credits = viewTutorial, timeFirstUsing = viewLimit)).addOnSuccessListener(OnSuccessListener {
            listener(true)
        }).addOnFailureListener { listener(false) }
    }

    /**
     * Keeps the strip in "Your Arts": every result of the strip becomes an AIArtEntity row and the
     * group gets one ResultEntity row (group id -> the result shown on the card). Posts the result.
     */
    fun saveToHistory(context: Context?, resultData: ResultData, results: List<ResultData>) {
        // With no context, nothing is stored and progressLiveData is not posted.
        if (context == null) return
        // Runs on the calling thread, so the DAO inserts below block that thread.
        val database = AIArtDatabase.getDatabase(context)
        // One timestamp is taken for the whole call, so every row of this strip gets the same
        // time.
        val time = System.currentTimeMillis()
        // An empty strip still stores the shown result on its own.
        val rows = (results.ifEmpty { listOf(resultData) }).map { it.toEntity(time) }
        database.getArtDao().insert(rows)
        // The group row maps parentId to the id of resultData, which is the result shown on the
        // card.
        database.getHistoryDao().insert(listOf(ResultEntity(resultData.parentId, resultData.id)))
        progressLiveData.postValue(resultData)
    }

    /** Reads every stored result of the group [parentId] and posts them (oldest first). */
    fun getListHistory(context: Context, parentId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val rows = AIArtDatabase.getDatabase(context).getArtDao().getResults(parentId)
            // Sorting by createAt ascending puts the oldest first. Rows saved by one saveToHistory
            // call share a time, so among themselves they keep the order the DAO returned, because
            // sortedBy is stable.
            historyLiveData.postValue(rows.sortedBy { it.createAt }.map { it.toResultData() })
        }
    }

    /**
     * Deletes the result's file and its row. When the group's card showed this result, the card
     * moves to another result of the group.
     */
    fun removeFile(context: Context, resultData: ResultData) {
        viewModelScope.launch(Dispatchers.IO) {
            // The delete result is ignored, so a missing file does not stop the rows from being
            // removed.
            File(ContextWrapper(context.applicationContext).getDir(resultData.parentId, Context.MODE_PRIVATE), resultData.id + ".png").delete()
            val database = AIArtDatabase.getDatabase(context)
            database.getArtDao().deleteById(resultData.id)
            // Only a group row that points at the deleted id needs changing.
            val group = database.getHistoryDao().getById(resultData.parentId)
            if (group != null && group.childId == resultData.id) {
                // The row was deleted above, so this picks the first remaining result the DAO
                // returns. For example, a group of A, B and C whose card shows A moves to
                // whichever of B or C comes first.
                val next = database.getArtDao().getResults(resultData.parentId).firstOrNull()
                if (next != null) {
                    database.getHistoryDao().insert(listOf(ResultEntity(resultData.parentId, next.id)))
                } else {
                    // No result of the group is left, so its group row is removed as well.
                    database.getHistoryDao().deleteById(resultData.parentId)
                }
            }
        }
    }

    /**
     * Saves the image as a PNG in the gallery (DCIM/AI Art), its longest side cut down to
     * [exportSize] when larger, and posts the new Uri, or null when it could not be written.
     */
    fun saveImage(context: Context, bitmap: Bitmap?, exportSize: Int) {
        if (bitmap == null) {
            // Uses setValue here, so a null bitmap must be reported from the main thread.
            cacheLiveData.value = null
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val longest = maxOf(bitmap.width, bitmap.height)
            // Only a positive exportSize below the longest side scales the image. A 2048x1536
            // bitmap with exportSize 1024 gives factor 0.5 and a 1024x768 result, while an
            // exportSize of 0 or 2048 keeps the original.
            val image = if (exportSize in 1 until longest) {
                val factor = exportSize.toFloat() / longest
                // coerceAtLeast(1) keeps a very thin side from rounding to zero, which
                // createScaledBitmap rejects.
                Bitmap.createScaledBitmap(bitmap, (bitmap.width * factor).toInt().coerceAtLeast(1), (bitmap.height * factor).toInt().coerceAtLeast(1), true)
            } else bitmap
            val uri: Uri? = try {
                // From Android Q the image goes through MediaStore with a relative path; older
                // versions write a file directly through createImageFile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".png")
                        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/AI Art")
                    }
                    val resolver = context.contentResolver
                    // insert returns null when the row can't be made, and that null becomes the
                    // posted Uri.
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.also { target ->
                        resolver.openOutputStream(target)?.use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    }
                } else {
                    val file = createImageFile()
                    FileOutputStream(file).use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    // Below Q, the posted Uri is a file Uri of the new file.
                    Uri.fromFile(file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            cacheLiveData.postValue(uri)
        }
    }
}
