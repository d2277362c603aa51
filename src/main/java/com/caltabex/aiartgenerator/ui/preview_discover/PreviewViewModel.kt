package com.caltabex.aiartgenerator.ui.preview_discover

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiService
import network.CrashReportBuilder
import app.preview.GenerateCallback
import app.preview.ImageSaveCallback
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat

/**
 * Holds the preview screen's LiveData. Network callbacks post to it from background threads with
 * postValue.
 */
class PreviewViewModel : ViewModel() {
    private val firestore = Firebase.firestore
    /**
     * Each LiveData is created on first access and typed Any?, so observers cast the value
     * themselves.
     */
    val loadingLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val errorLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val refineLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val progressLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val cacheLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val upscaleLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val savedLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }
    val historyLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }

    /*using for checking API refine status*/
    fun callAPICheckRefine(endpoint: String, generateData: GenerateData?, context: Context, resultAPIResponse: ResultAPIResponse, taskType: String?, extras: LinkedHashMap<String, String>?) {
        val token = AppUtils.createAuthToken()
        // If any step in the chain yields null, no request is sent and no LiveData is posted.
        com.bumptech.glide.f.d(endpoint)?.create(ApiService::class.java)?.checkRefine(token, taskType, resultAPIResponse.requestId, extras)?.enqueue(RefineCheckCallback(this, generateData, endpoint, context, resultAPIResponse, taskType, extras))
    }

    /*using for checking API upscale status*/
    fun callAPICheckResultUpscale(endpoint: String, resultData: ResultData, generateData: GenerateData?, context: Context, resultAPIResponse: ResultAPIResponse, taskType: String?, extras: LinkedHashMap<String, String>?) {
        val token = AppUtils.createAuthToken()
        com.bumptech.glide.f.d(endpoint)?.create(ApiService::class.java)?.checkUpscale(token, taskType, resultAPIResponse.requestId, extras)?.enqueue(UpscaleCheckCallback(this, resultData, context, endpoint, generateData, resultAPIResponse, taskType, extras))
    }

    /*using for create new image file for saving image*/
    @Throws(IOException::class)
    fun createImageFile(): File {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/AI Art/")
        // The mkdirs result is ignored. If the directory is still missing, createTempFile throws
        // IOException.
        if (!dir.exists()) dir.mkdirs()
        // createTempFile adds a random suffix after the timestamp, so two saves in the same second
        // get different names.
        return File.createTempFile(SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()), ".png", dir)
    }

    /*using for create new generate image*/
    fun sendGenerateRequest(isLoading: Boolean, resultData: ResultData, generateData: GenerateData?, context: Context?, inputBitmap: Bitmap, token: String?, extras: LinkedHashMap<String, String>?, shouldSend: Boolean) {
        // A false shouldSend makes the call a no-op.
        if (!shouldSend) return
        // The Retrofit instance is built once and cached in CrashReportBuilder.retrofit. Later
        // calls reuse it, so client settings apply only on the first build.
        if (CrashReportBuilder.retrofit == null) {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(httpLoggingInterceptor)
            CrashReportBuilder.retrofit = Retrofit.Builder()
                .baseUrl("https://service.example/")
                .client(clientBuilder.build())
                .addConverterFactory(u6.a_2.c())
                .build()
        }
        CrashReportBuilder.retrofit?.create(ApiService::class.java)
            ?.generate()
            ?.enqueue(GenerateCallback(isLoading, this, resultData, generateData, context, inputBitmap, token, extras))
    }

    /*using for upscale image to 2K*/
    fun onUpScale(resultData: ResultData, context: Context?, bitmap: Bitmap?, inputResolution: Resolution) {
        // A null bitmap or context sets null synchronously through value, so this must be called
        // on the main thread.
        if (bitmap != null && context != null) {
            viewModelScope.launch(Dispatchers.IO) {
                performOnUpScale(context, bitmap, resultData, this@PreviewViewModel, inputResolution)
            }
        } else {
            upscaleLiveData.value = null
        }
    }

    /*using for downscale 2K image to the selected resolution*/
    fun onDownScale(resultData: ResultData, context: Context?, bitmap: Bitmap?, outputResolution: Resolution) {
        // Same contract as onUpScale: the result or null goes to upscaleLiveData.
        if (bitmap != null && context != null) {
            viewModelScope.launch(Dispatchers.IO) {
                performOnDownScale(context, bitmap, resultData, this@PreviewViewModel, outputResolution)
            }
        } else {
            upscaleLiveData.value = null
        }
    }

    /*using for refine result upscale image with api*/
    fun requestImageRefine(resultData: ResultData, generateData: GenerateData?, context: Context?, endpoint: String, inputBitmap: Bitmap, taskType: String?, extras: LinkedHashMap<String, String>?, isSaving: Boolean = true, imageSaveCallback: ImageSaveCallback? = null) {
        // Unlike onUpScale, there is no null check here. context is passed through as given.
        viewModelScope.launch(Dispatchers.IO) {
            performRefine(endpoint, imageSaveCallback, context, generateData, inputBitmap, taskType, extras, this@PreviewViewModel, resultData, isSaving)
        }
    }

    /*using for upscale result upscale image with api*/
    fun requestResultUpscale(resultData: ResultData, generateData: GenerateData?, context: Context?, endpoint: String, inputBitmap: Bitmap, taskType: String?, extras: LinkedHashMap<String, String>?, isSaving: Boolean = true, imageSaveCallback: ImageSaveCallback? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            performUpscale(endpoint, imageSaveCallback, context, generateData, inputBitmap, taskType, extras, this@PreviewViewModel, resultData, isSaving)
        }
    }

    /*using for save result upscale image in local device storage*/
    fun saveResultImage(resultData: ResultData, context: Context, bitmap: Bitmap?) {
        if (bitmap != null) {
            try {
                // Writes "<id>.png" into the private app directory named by parentId and replaces
                // any existing file. PNG is lossless, so the quality argument has no effect.
                FileOutputStream(File(ContextWrapper(context.applicationContext).getDir(resultData.parentId, Context.MODE_PRIVATE), resultData.id + ".png")).apply {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, this)
                    flush()
                }.close()
                // true is posted only after close succeeds. A null bitmap posts nothing at all.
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
        // Firestore update fails if the document does not exist. The listener gets null on success
        // (a Void result) and false on failure.
        firestore.collection("onboarding").document(token).update(hasMap(1, viewLimit = viewLimit)).addOnSuccessListener(OnSuccessListener {
            listener(it)
        }).addOnFailureListener { listener(false) }
    }
}
