/*
 * Takes a bitmap loaded by Glide, passes it through AppUtils.scaleToMaxWidth, then resizes the
 * fragment's preview view to the bitmap's aspect ratio and opens the ratio popup with its
 * dimensions. A recycled result is only logged to Firebase Analytics and stops there. Any
 * exception is printed and swallowed.
 */
package app.advanced

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import app.util2.AppUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment
import kotlin.math.min

class ImageLoadTarget : CustomTarget<Bitmap> {
    @JvmField
    val fragment: AdvancedFragment

    constructor(fragment: AdvancedFragment) : super() {
        this.fragment = fragment
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        try {
            val originalBitmap = AppUtils.scaleToMaxWidth(resource)
            // Returning here skips both the preview resize and the ratio popup.
            if (originalBitmap.isRecycled) {
                val analytics: FirebaseAnalytics = Firebase.analytics
                val bundle = Bundle()
                bundle.putInt("PARAM_TEST_RECYCLE", 1)
                analytics.logEvent("EVENT_TEST_RECYCLE", bundle)
                return
            }
            val originalWidth = originalBitmap.width
            val originalHeight = originalBitmap.height

            // Fit the preview to the loaded image once the view has been laid out.
            fragment.importImageBinding.previewView.post {
                val previewView = fragment.importImageBinding.previewView
                val availableWidth = previewView.width
                val availableHeight = previewView.height

                // The smaller ratio makes the image fit both sides; a 1000x500 bitmap in an
                // 800x800 view gives min(0.8, 1.6) = 0.8, so the view becomes 800x400.
                val scale = min(
                    availableWidth.toFloat() / originalWidth,
                    availableHeight.toFloat() / originalHeight
                )
                // toInt truncates, so the result can be a pixel under the exact fit.
                val targetWidth = (originalWidth * scale).toInt()
                val targetHeight = (originalHeight * scale).toInt()

                val params = previewView.layoutParams
                params.width = targetWidth
                params.height = targetHeight
                previewView.layoutParams = params
            }
            // This runs at once, before the posted resize.
            fragment.showRatioPopup(originalBitmap.width, originalBitmap.height)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The bitmap is not stored, so there is nothing to release here.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        // No-op
    }
}
