/*
 * The refine request is built from the preview on screen. Every field except prompt and strength
 * is copied from the result shown, and the bitmap sent is a mutable ARGB_8888 copy of the preview.
 * The token request picks the path: success goes to AppCheckTokenCallback and failure to
 * GenerateFailureCallback, both with the same data and bitmap.
 */
package presenters

import android.graphics.Bitmap
import app.binding.RefineDialogBinding
import app.preview.AppCheckTokenCallback
import app.preview.GenerateFailureCallback
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.dialog.loading.LoadingDialog
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.google.firebase.appcheck.FirebaseAppCheck

/**
 * Apply of the refine dialog opened from the preview: takes the prompt (the result's own when left
 * empty) and the strength (0-100) from the dialog, shows the loading dialog and asks for the App
 * Check token; the refine request follows (AppCheckTokenCallback / GenerateFailureCallback mode 1).
 */
class RefinePresenterImpl(private val fragment: PreviewDiscoverFragment) {
    fun apply(binding: RefineDialogBinding) {
        // Without a result or a preview bitmap, nothing is shown or sent.
        val result = fragment.resultData ?: return
        // copy makes a new mutable bitmap, so later changes to the preview's own bitmap do not
        // reach the request.
        val bitmap = fragment.previewBitmap?.copy(Bitmap.Config.ARGB_8888, true) ?: return
        val prompt = binding.inputText.text.toString().ifEmpty { result.prompt }
        // Seek bar progress is passed through unscaled: 35 becomes 35.0f, not 0.35.
        val data = GenerateData(
            prompt = prompt,
            negativePrompt = result.negativePrompt,
            width = result.width,
            height = result.height,
            seed = result.seed,
            modelName = result.modelName,
            themeId = result.themeId,
            strength = binding.seekbarPrompt.progress.toFloat()
        )
        // A loading dialog left from an earlier apply is reused rather than created again.
        if (fragment.loadingDialog == null) {
            fragment.loadingDialog = LoadingDialog()
        }
        fragment.loadingDialog?.show(fragment.parentFragmentManager, "LoadingDialog")
        // false asks for the cached token while it is still valid instead of forcing a refresh.
        FirebaseAppCheck.getInstance().getAppCheckToken(false)
            .addOnSuccessListener { AppCheckTokenCallback(fragment, data, bitmap, 1)(it) }
            .addOnFailureListener(GenerateFailureCallback(fragment, data, bitmap, 1))
    }
}
