/*
 * Carries an upscale request of AiEditorFragment across an asynchronous answer. applyTool gives
 * mode 0 to the App Check success listener; any other mode expects a yes/no result. The token is
 * stored before upscaleImage runs because that method reads appCheckToken, and a payload of the
 * wrong type throws ClassCastException.
 */
package brarelor.callbacks

import android.graphics.Bitmap
import android.graphics.RectF
import com.google.firebase.appcheck.AppCheckToken
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorFragment

class AiEditorRenderCallback(
    val fragment: AiEditorFragment,
    val bitmap: Bitmap,
    val cropRect: RectF,
    val mode: Int
) : (Any?) -> Unit {
    override fun invoke(p0: Any?) {
        // Mode 0 takes an App Check token and stores it before upscaling. Any other mode takes a
        // Boolean and upscales only on true. Bitmap and crop are fixed at construction.
        when (mode) {
            0 -> {
                val token = (p0 as AppCheckToken).token
                fragment.appCheckToken = token
                fragment.upscaleImage(bitmap, cropRect)
            }
            else -> {
                val result = p0 as Boolean
                if (result) {
                    fragment.upscaleImage(bitmap, cropRect)
                }
            }
        }
    }
}
