/*
 * Saves the given image bytes as a full-quality JPEG in shared storage and reports the outcome
 * through the view model. invoke runs saveBytes on the IO dispatcher, then posts the resulting
 * Uri, or null on any failure, to the LiveData held in saveImageSuccess. On Android Q and later,
 * the image is inserted into MediaStore under DCIM/AI Art with a timestamp name. Earlier versions
 * write to a file that the view model's createImageFile supplies.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.util2.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat

class SaveImageAction(
    private val context: Context,
    private val viewModel: AiEditorViewModel,
    private val imageBytes: ByteArray?
){
    suspend operator fun invoke(){
        val result = withContext(Dispatchers.IO){
            saveBytes()
        }
        if (result.first != null) {
            // postValue hands the result to the main thread for observers. The IOException half of
            // the pair is not passed on.
            viewModel.saveImageSuccess.value.postValue(result.first)
        } else {
            viewModel.saveImageSuccess.value.postValue(null)
        }
    }

    /**
     * Returns the saved Uri or the IOException that stopped it. Both are null when the bytes are
     * missing, cannot be decoded, or MediaStore returns no row or no stream.
     */
    private fun saveBytes() : Pair<Uri?, IOException?>{
        val bytes = imageBytes ?: return Pair(null, null)
        try {
            val bitmap = AppUtils.decodeBitmap(bytes) ?: return Pair(null, null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis())
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "$timeStamp.jpg")
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/AI Art/")
                val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                uri?.also {
                    // A row left without its image is deleted again.
                    val written = try {
                        context.contentResolver.openOutputStream(uri)?.use {  imageOutStream ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream)
                        }
                    } catch (e: IOException) {
                        context.contentResolver.delete(uri, null, null)
                        return Pair(null, e)
                    }
                    // written is null only when openOutputStream returned no stream.
                    if (written == null) {
                        context.contentResolver.delete(uri, null, null)
                        return Pair(null, null)
                    }
                    return Pair(uri, null)
                } ?: return Pair(null, null)
            } else {
                val file = viewModel.createImageFile()
                val uri = Uri.fromFile(file)
                // use closes the stream even when compress throws.
                FileOutputStream(file).use { imageOut ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOut)
                }
                return Pair(uri, null)
            }
        }catch (e: IOException){
            return Pair(null, e)
        }
    }
}
