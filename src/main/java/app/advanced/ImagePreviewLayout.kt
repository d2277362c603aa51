/*
 * Runnable that resizes imgPhoto to the ratioWidth:ratioHeight aspect, as large as fits inside
 * frameImage.
 */
package app.advanced

import android.view.Gravity
import android.widget.FrameLayout
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment

class ImagePreviewLayout(
    private val fragment: AdvancedFragment,
    private val ratioWidth: Int,
    private val ratioHeight: Int
) : Runnable {
    // Fits the preview to the ratio inside the frame, centred
    override fun run() {
        val width = fragment.importImageBinding.frameImage.width
        val height = fragment.importImageBinding.frameImage.height
        val ratio = ratioWidth.toFloat() / ratioHeight
        val newHeight = width / ratio
        // The width-limited size is tried first. For a 1000x800 frame, 16:9 gives height 562.5,
        // which fits, so the size is 1000x562. With 9:16 the height would be 1777.8, so the width
        // becomes 800*0.5625=450 and the size 450x800.
        val newLayout = if (newHeight <= height.toFloat()) {
            FrameLayout.LayoutParams(width, newHeight.toInt())
        } else {
            FrameLayout.LayoutParams((height.toFloat() * ratio).toInt(), height)
        }
        newLayout.gravity = Gravity.CENTER
        fragment.importImageBinding.imgPhoto.layoutParams = newLayout
    }
}
