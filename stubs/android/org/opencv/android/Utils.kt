// Stand-in for org.opencv.android.Utils of OpenCV's Android build, whose bitmapToMat/matToBitmap
// are JNI calls into that build's natives, which cannot load on the JVM. The desktop OpenCV
// (org.openpnp:opencv) supplies Mat and the rest; these two copy the pixels in Kotlin with the
// Android build's rules: an ARGB_8888 bitmap becomes a CV_8UC4 RGBA Mat holding the bitmap's
// premultiplied values, and a CV_8UC4 Mat of the bitmap's size is written back.
package org.opencv.android

import android.graphics.Bitmap
import org.opencv.core.CvType
import org.opencv.core.Mat

object Utils {

    /** Copies the bitmap into [mat] as CV_8UC4 RGBA, premultiplied. */
    @JvmStatic
    fun bitmapToMat(bitmap: Bitmap, mat: Mat) {
        require(bitmap.config == Bitmap.Config.ARGB_8888 || bitmap.config == Bitmap.Config.RGB_565) {
            "Bitmap config must be ARGB_8888 or RGB_565"
        }
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        // getPixels gives colour ints that are not premultiplied.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val bytes = ByteArray(pixels.size * 4)
        for (i in pixels.indices) {
            val color = pixels[i]
            val a = color ushr 24 and 0xFF
            val r = (color shr 16 and 0xFF) * a / 255
            val g = (color shr 8 and 0xFF) * a / 255
            val b = (color and 0xFF) * a / 255
            bytes[i * 4] = r.toByte()
            bytes[i * 4 + 1] = g.toByte()
            bytes[i * 4 + 2] = b.toByte()
            bytes[i * 4 + 3] = a.toByte()
        }
        mat.create(height, width, CvType.CV_8UC4)
        mat.put(0, 0, bytes)
    }

    /**
     * Writes [mat] (CV_8UC4 RGBA, premultiplied, the bitmap's size) into the ARGB_8888 [bitmap].
     */
    @JvmStatic
    fun matToBitmap(mat: Mat, bitmap: Bitmap) {
        // A failed check throws IllegalArgumentException here, where the Android build's natives
        // throw CvException.
        require(bitmap.config == Bitmap.Config.ARGB_8888) { "Bitmap config must be ARGB_8888" }
        require(mat.rows() == bitmap.height && mat.cols() == bitmap.width) { "Mat and Bitmap sizes differ" }
        // Only CV_8UC4 is accepted here; the Android build also converts CV_8UC1 and CV_8UC3 Mats
        // and writes RGB_565 bitmaps.
        require(mat.type() == CvType.CV_8UC4) { "Mat type must be CV_8UC4" }
        val width = bitmap.width
        val height = bitmap.height
        val bytes = ByteArray(width * height * 4)
        // get() needs a continuous Mat; a submatrix is cloned first.
        (if (mat.isContinuous) mat else mat.clone()).get(0, 0, bytes)
        val pixels = IntArray(width * height)
        for (i in pixels.indices) {
            val a = bytes[i * 4 + 3].toInt() and 0xFF
            val pr = bytes[i * 4].toInt() and 0xFF
            val pg = bytes[i * 4 + 1].toInt() and 0xFF
            val pb = bytes[i * 4 + 2].toInt() and 0xFF
            // setPixels premultiplies, so premultiplied values are divided back first.
            pixels[i] = if (a == 0) 0
            else (a shl 24) or (minOf(255, pr * 255 / a) shl 16) or (minOf(255, pg * 255 / a) shl 8) or minOf(255, pb * 255 / a)
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }
}
