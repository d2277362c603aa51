/*
 * Failure listener that still sends the upscale or refine request when the watched task fails,
 * passing an empty token instead of a real one.
 */
package app.preview

import android.graphics.Bitmap

import com.google.android.gms.tasks.OnFailureListener
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment

class GenerateFailureCallback(
    private val previewFragment: PreviewDiscoverFragment,
    private val generateData: GenerateData,
    private val bitmap: Bitmap?,
    private val callbackMode: Int
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (callbackMode) {
            // Mode 0 upscales and any other mode refines; the exception is never inspected.
            0 -> previewFragment.requestUpscale(generateData, bitmap!!, "")
            else -> previewFragment.requestRefine(generateData, bitmap!!, "")
        }
    }
}
