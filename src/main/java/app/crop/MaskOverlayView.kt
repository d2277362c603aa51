/*
 * Draws a vertical divider with a circular handle at the right edge of rectFrameCompare, over the
 * view's children. Assigning either public property triggers a redraw. Before the divider, it
 * fills an offscreen layer with black and then draws a full-view rectangle over it with SRC_OUT.
 * That clears every pixel the fill made opaque before the layer is merged back.
 */
package app.crop

import android.annotation.SuppressLint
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

@SuppressLint("ViewConstructor")
class MaskOverlayView(context: Context) :
    FrameLayout(context, null) {

    /**
     * Assigning a bitmap requests a redraw through the setter.
     */
    var mBitmapResult: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }
    private val zoomMotion = Matrix()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Assigning a rect redraws; changing the fields of the same instance in place does not, unless
     * invalidate is called separately.
     */
    var rectFrameCompare: RectF = RectF()
        set(value) {
            field = value
            invalidate()
        }

    init {
        val bitmapRect = RectF()
        // Paint config here
        fillPaint.style = Paint.Style.FILL_AND_STROKE
        fillPaint.color = Color.WHITE
        // Alpha 125 of 255 draws the divider lines at roughly half opacity.
        fillPaint.alpha = 125
        fillPaint.strokeWidth = 6f

        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Color.WHITE
        strokePaint.strokeWidth = 10f

    }


    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)


        // create temp bitmap
        canvas.saveLayer(null, Paint())
        // draw mask
        canvas.drawColor(Color.BLACK)
        val tempRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        // SRC_OUT keeps the source only where the destination is transparent; since the black fill
        // is opaque everywhere, this clears the layer.
        canvas.drawRect(tempRect, paint)
        // restore layer
        canvas.restore()
        // draw mid line
        val index: Float = rectFrameCompare.bottom - rectFrameCompare.height() / 4
        canvas.drawCircle(rectFrameCompare.right, index, 50f, strokePaint)
        // The lines stop 50 px above and below the centre, the circle's radius, so they meet the
        // circle's edge instead of crossing it.
        canvas.drawLine(
            rectFrameCompare.right, rectFrameCompare.top, rectFrameCompare.right, index - 50,
            fillPaint
        )
        canvas.drawLine(
            rectFrameCompare.right, index + 50, rectFrameCompare.right, rectFrameCompare.bottom,
            fillPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

    }

}
