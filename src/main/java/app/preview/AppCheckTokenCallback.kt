/*
 * Turns an App Check token result into an upscale or refine request on the preview fragment,
 * passing along the generate data and bitmap given at construction.
 */
package app.preview

import android.graphics.Bitmap

import com.google.firebase.appcheck.AppCheckToken
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment

class AppCheckTokenCallback(
    private val previewFragment: PreviewDiscoverFragment,
    private val generateData: GenerateData,
    private val bitmap: Bitmap?,
    private val callbackMode: Int
) : (Any?) -> Unit {
    override fun invoke(appCheckToken: Any?) {
        // The argument must be an AppCheckToken, or the cast throws.
        val tokenResult = (appCheckToken as AppCheckToken)
        val token = tokenResult.token
        when (callbackMode) {
            // Mode 0 upscales and every other mode refines; bitmap must be non-null here, or !!
            // throws.
            0 -> previewFragment.requestUpscale(generateData, bitmap!!, token)
            else -> previewFragment.requestRefine(generateData, bitmap!!, token)
        }
    }
}
