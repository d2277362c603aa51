/*
 * Handles the HTTP response for one generation result and turns it into a value on
 * GenerateViewModel. A 200 whose body has an image content type is decoded to a bitmap and written
 * as a PNG into an app-private directory, together with the input bitmap as a JPEG when there is
 * one. It is then recorded as ResultData, saved to the database on the IO dispatcher and posted to
 * resultLiveData. A 200 body of any other type hands all the constructor values back to
 * checkResultAfterDelay, so polling repeats through new callbacks. Responses that arrive while the
 * view model reports loading are dropped.
 */
package com.caltabex.aiartgenerator.ui.process

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.viewModelScope
import app.generate.GenerateViewModel
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.room.AIArtDatabase
import api.toQueryMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.LinkedHashMap

/**
 * The constructor holds everything needed both to store a finished image and to issue the next
 * result check with the same parameters.
 */
internal class GenerateResultCallback(
    private val viewModel: GenerateViewModel,
    private val context: Context?,
    private val baseName: String,
    private val folderName: String,
    private val originalBitmap: Bitmap?,
    private val generateData: GenerateData,
    private val taskId: String,
    private val apiResponse: ResultAPIResponse?,
    private val sessionId: String,
    private val extraParams: LinkedHashMap<String, Any?>,
    private val shouldCheckResult: Boolean
) : Callback<ResponseBody> {

    /**
     * A transport failure posts null, which observers get as a failed result.
     */
    override fun onFailure(call: Call<ResponseBody>, e: Throwable) {
        viewModel.resultLiveData.postValue(null)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // While loading is set, the response is ignored and nothing is posted.
        if (viewModel.loading) return
        val info = response.raw()
        when (info.code) {
            200 -> {
                val body = response.body()
                if (info.isSuccessful && body != null) {
                    // A missing content type makes result null, so result?.type is null and
                    // control goes to the re-check branch, not to the image path.
                    when (val result = body.contentType()) {
                        else -> if (result?.type == "image") {
                            // decodeStream returns null for bytes it cannot decode, and that case
                            // posts null below.
                            val bmp = BitmapFactory.decodeStream(body.byteStream())
                            if (bmp != null) {
                                // With an empty baseName, the current time in milliseconds becomes
                                // the name, so for example a time of 12345 gives 12345.png.
                                val name = baseName.ifEmpty { Calendar.getInstance().timeInMillis.toString() }
                                val fileName = "$name.png"
                                // Stays empty when there is no original bitmap, and ResultData
                                // carries it as inputImage.
                                val bmpFileName = if (originalBitmap == null) "" else "${name}_original.jpg"
                                // Without a folder name, each result gets a directory named after
                                // itself.
                                val folderPath = folderName.ifEmpty { name }
                                context?.let {
                                    val cw = ContextWrapper(it.applicationContext)
                                    // getDir creates the directory when it is absent, with private
                                    // access.
                                    val directory: File = cw.getDir(folderPath, Context.MODE_PRIVATE)
                                    val mypath = File(directory, fileName)
                                    try {
                                        // use closes the stream even when compress throws.
                                        FileOutputStream(mypath).use {
                                            bmp.compress(Bitmap.CompressFormat.PNG, 100, it)
                                            it.flush()
                                        }
                                        // The original is written only after the PNG succeeded,
                                        // because an IOException from the PNG skips this block.
                                        originalBitmap?.let { bmpOriginal ->
                                            val bmpFile = File(directory, bmpFileName)
                                            FileOutputStream(bmpFile).use {
                                                bmpOriginal.compress(Bitmap.CompressFormat.JPEG, 100, it)
                                                it.flush()
                                            }
                                        }
                                    } catch (e: IOException) {
                                        // The error is only printed, so ResultData is still saved
                                        // and posted even if a file was not written.
                                        e.printStackTrace()
                                    }
                                }
                                // name and folderPath record where the PNG was written, and
                                // inputImage names the JPEG in that same directory.
                                val resultData = ResultData(
                                    name,
                                    folderPath,
                                    generateData.prompt,
                                    negativePrompt = generateData.negativePrompt,
                                    scale = generateData.scale,
                                    step = generateData.step,
                                    width = generateData.width,
                                    height = generateData.height,
                                    seed = generateData.seed,
                                    seedRandom = generateData.seedRandom,
                                    modelName = generateData.modelName,
                                    shouldActiveToken = generateData.shouldActiveToken,
                                    inputImage = bmpFileName,
                                    strength = generateData.strength,
                                    themeId = generateData.themeId,
                                    scheduler = generateData.scheduler,
                                    isRatioOriginal = generateData.isRatioOriginal
                                    )
                                // Keeps the result in the history database, so "Your Arts" lists it.
                                context?.let {
                                    // The posted value below does not wait for this insert to
                                    // finish.
                                    viewModel.viewModelScope.launch(Dispatchers.IO) { AIArtDatabase.saveResult(it, resultData) }
                                }
                                viewModel.resultLiveData.postValue(resultData)
                            } else {
                                viewModel.resultLiveData.postValue(null)
                            }
                        } else {
                            // Not an image yet: check the result again after a second
                            viewModel.viewModelScope.launch(Dispatchers.IO) {
                                // If context or apiResponse is null, the coroutine returns without
                                // posting anything, so observers receive no value for this
                                // request.
                                viewModel.checkResultAfterDelay(
                                    taskId,
                                    generateData,
                                    context ?: return@launch,
                                    baseName,
                                    folderName,
                                    apiResponse ?: return@launch,
                                    sessionId,
                                    extraParams.toQueryMap(),
                                    shouldCheckResult,
                                    originalBitmap
                                )
                            }
                        }
                    }
                } else {
                    // A 200 with no body, or one that raw() does not report as successful, counts
                    // as a failed result.
                    viewModel.resultLiveData.postValue(null)
                }
            }
            // A 403 goes to promptRefused, and resultLiveData gets no value.
            403 -> viewModel.promptRefused.postValue(true)
            else -> viewModel.resultLiveData.postValue(null)
        }
    }

}
