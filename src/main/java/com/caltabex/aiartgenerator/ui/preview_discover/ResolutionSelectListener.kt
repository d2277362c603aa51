/*
 * Acts on the user's pick of an output resolution in PreviewDiscoverFragment. It first checks that
 * the fragment still has its activity, preview bitmap, result and context, then shows the loading
 * dialog, copies the preview bitmap and builds a GenerateData from the result. Depending on the
 * pick and the preview's size, it resizes locally through the ViewModel or sends a server request.
 * The result comes back through the ViewModel's LiveData, not from this call.
 */
package com.caltabex.aiartgenerator.ui.preview_discover

import android.graphics.Bitmap
import com.google.firebase.appcheck.FirebaseAppCheck
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.themeDefault
import com.caltabex.aiartgenerator.ui.dialog.loading.LoadingDialog
import com.caltabex.aiartgenerator.utils.Resolution

class ResolutionSelectListener(private val fragment: PreviewDiscoverFragment) : (Resolution) -> Unit {
    override fun invoke(selectedResolution: Resolution) {
        // Any missing piece returns before the dialog is shown, so nothing visible happens.
        fragment.activity ?: return
        fragment.previewBitmap ?: return
        fragment.resultData ?: return
        fragment.context ?: return
        
        // The dialog is created once and reused on later picks.
        if (fragment.loadingDialog == null) {
            fragment.loadingDialog = LoadingDialog()
        }
        fragment.loadingDialog?.show(fragment.parentFragmentManager, "LoadingDialog")
        
        // The copy is a mutable ARGB_8888 bitmap, so the fragment's preview bitmap object itself
        // is not handed on.
        val resultBitmap = fragment.previewBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        // Fields missing from the result fall back to fixed defaults, such as 3 by 4 for width and
        // height; the pick goes into upscale.
        val data = GenerateData(
            prompt = fragment.resultData?.prompt ?: "",
            negativePrompt = fragment.resultData?.negativePrompt ?: "",
            width = fragment.resultData?.width ?: 3,
            height = fragment.resultData?.height ?: 4,
            themeId = fragment.resultData?.themeId ?: themeDefault.id,
            seed = fragment.resultData?.seed ?: 1L,
            upscale = selectedResolution.value
        )
        val inputBitmap = fragment.previewBitmap
        val inputResolution = if (inputBitmap == null) {
            Resolution.R_720P
        } else {
            val pixels = inputBitmap.width * inputBitmap.height
            // The pixel count decides the current size: 1000x1000 = 1,000,000 counts as 1080P,
            // while 1024x1024 = 1,048,576 counts as 2K.
            if (pixels in 0..1000000) Resolution.R_1080P else Resolution.R_2K
        }
        // A 2K pick always upscales. A 2K input with a smaller pick downscales. Any other case
        // asks the server for an upscale (false = upscale in GenerateCallback).
        if (selectedResolution == Resolution.R_2K){
            fragment.getViewModel().onUpScale(fragment.resultData!!, fragment.context, resultBitmap, inputResolution)
        } else if (inputResolution == Resolution.R_2K) {
            fragment.getViewModel().onDownScale(fragment.resultData!!, fragment.context, resultBitmap, selectedResolution)
        } else {
            // forceRefresh is false, so a cached App Check token may be used; if getting the token
            // fails, the request still goes out with a null token.
            FirebaseAppCheck.getInstance().getAppCheckToken(false).addOnSuccessListener { tokenResult ->
                val resultData = fragment.resultData ?: return@addOnSuccessListener
                fragment.getViewModel().sendGenerateRequest(false, resultData, data, fragment.context, resultBitmap, tokenResult.token, null, true)
            }.addOnFailureListener {
                val resultData = fragment.resultData ?: return@addOnFailureListener
                fragment.getViewModel().sendGenerateRequest(false, resultData, data, fragment.context, resultBitmap, null, null, true)
            }
        }
    }
}
