/*
 * Draws a black mask over the child views that leaves a rectangular window where the bitmap's
 * bounds land after bitmapMatrix, then a divider line with a circular handle on the right edge of
 * rectFrameCompare. Setting mBitmapResult records the bitmap's own bounds in imageRect, and
 * onSizeChanged fits the matrix to those bounds once, so the window follows the fitted image.
 */
package app.compare

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.widget.FrameLayout

class CropOverlayView(context: Context): FrameLayout(context, null) {
    /**
     * Guards the one-time fit; postScale and postTranslate compound, so repeating the fit would
     * shrink and shift the window again.
     */
    var fitPending = true
    var mBitmapResult: Bitmap? = null
        set(value) {
            field = value
            if (null != value)
                imageRect = RectF(0f, 0f, value.width.toFloat(), value.height.toFloat())
            invalidate()
        }
    var scale: Float = 1f
    val bitmapMatrix = Matrix()
    var rectFrameCompare = RectF()
        set(value) {
            field = value
            invalidate()
        }
    var imageRect = RectF()

    val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        color = Color.WHITE
        alpha = 125
        strokeWidth = 6f
    }
    val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 10f
    }

    /**
     * The mask goes into an offscreen layer so SRC_OUT clears only the black fill, not the
     * children already drawn beneath.
     */
    public override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val layerPaint = Paint().apply {}
        canvas.saveLayer(null, layerPaint)
        canvas.drawColor(Color.BLACK)
        val bitmapDestRect = RectF(imageRect)
        bitmapMatrix.mapRect(bitmapDestRect)
        // With an opaque black destination, SRC_OUT leaves the mapped rectangle transparent,
        // opening the window on restore.
        canvas.drawRect(
            bitmapDestRect,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT) })
        canvas.restore()
        // The handle sits a quarter of the height above the bottom, e.g. top 0 and bottom 400 give
        // 300; the lines then span 0 to 250 and 350 to 400.
        val yMid = rectFrameCompare.bottom - rectFrameCompare.height() / 4
        val r = 50F
        canvas.drawCircle(rectFrameCompare.right, yMid, r, circlePaint)
        canvas.drawLine(rectFrameCompare.right, rectFrameCompare.top, rectFrameCompare.right, yMid - r, linePaint)
        canvas.drawLine(rectFrameCompare.right, yMid + r, rectFrameCompare.right, rectFrameCompare.bottom, linePaint)
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // If no bitmap is set yet, the flag stays true and the fit waits for a later size change.
        if (fitPending) {
            mBitmapResult?.also {
                // For example, a width of 1000, a height of 800 and a 500x400 bitmap give a scale
                // of 1.5, a 750x600 image and a translation of (125, 100).
                val s = 3 * w.toFloat() / 4 / it.width
                scale = s
                bitmapMatrix.postScale(scale, scale)
                bitmapMatrix.postTranslate(
                    ((w - it.width * scale) / 2f),
                    ((h - it.height * scale) / 2f)
                )
                fitPending = false
            }
        }
    }
}
