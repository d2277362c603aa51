/*
 * A Glide target that center-crops a loaded bitmap to the aspect ratio of GenerateData's width and
 * height. It scales the crop with AppUtils.scaleToMaxWidth, then asks Firebase App Check for a
 * token before handing the image to ProcessFragment.requestImageToImage. Clearing the load has no
 * effect here.
 */
package app.generate

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.google.firebase.appcheck.FirebaseAppCheck
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.process.ProcessFragment
import app.util2.AppUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.appcheck.AppCheckToken

class ResultImageTarget(
    private val generateData: GenerateData,
    private val fragment: ProcessFragment
) : CustomTarget<Bitmap>() {
    override fun onLoadCleared(placeholder: Drawable?) {}

    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        val targetWidth = generateData.width
        val targetHeight = generateData.height
        val (targetWidthFloat, targetHeightFloat) = run {
            // Converting to Float first avoids integer division; both heights must be non-zero for
            // the ratios to be finite.
            val bitmapRatio = bitmap.width.toFloat() / bitmap.height
            val targetRatio = targetWidth.toFloat() / targetHeight

            var calculatedWidth = bitmap.width.toFloat()
            var calculatedHeight = bitmap.height.toFloat()

            // điều chỉnh khung crop
            if (bitmapRatio < targetRatio) {
                calculatedHeight = calculatedWidth * targetHeight / targetWidth
            } else {
                calculatedWidth = calculatedHeight * targetWidth / targetHeight
            }

            Pair(calculatedWidth, calculatedHeight)
        }

        // Centers the crop; in the example, left is (1000-800)/2 = 100 and top is 0.
        val cropLeft = (bitmap.width - targetWidthFloat.toInt()) / 2
        val cropTop = (bitmap.height - targetHeightFloat.toInt()) / 2

        // Clamps the size so the crop never runs past the bitmap's right or bottom edge.
        val cropWidth =
            if (cropLeft + targetWidthFloat.toInt() > bitmap.width) bitmap.width - cropLeft else targetWidthFloat.toInt()
        val cropHeight =
            if (cropTop + targetHeightFloat.toInt() > bitmap.height) bitmap.height - cropTop else targetHeightFloat.toInt()

        val cropped = Bitmap.createBitmap(
            bitmap,
            cropLeft,
            cropTop,
            cropWidth,
            cropHeight
        )
        val scaled = AppUtils.scaleToMaxWidth(cropped)
        val firebaseAppCheck = FirebaseAppCheck.getInstance()

        // The token request uses the fragment's forceTokenRefresh. Success goes through
        // ListenerAdapter kind 0 with the cropped, scaled bitmap.
        firebaseAppCheck.getAppCheckToken(fragment.forceTokenRefresh).addOnSuccessListener(
            ListenerAdapter(
                { token: Any? ->
                    fragment.requestImageToImage(generateData, scaled, (token as AppCheckToken).token)
                },
                0
            )
        ).addOnFailureListener {
            // Without a token the request still goes out, with an empty one.
            fragment.requestImageToImage(generateData, scaled, "")
        }
    }
}
