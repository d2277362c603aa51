/*
 * Draws a source bitmap scaled to fill the view, lays a mask bitmap over it, and erases the mask
 * inside a crop rectangle so the source shows through on that side. The crop rectangle is set to
 * the left half of the view on the first size change that happens while a mask is present. After
 * that, only its right edge moves, dragged by a handle placed a quarter of the rectangle's height
 * above its bottom. Every edge change is passed to onUpdateRectCompare, so a listener can follow
 * the edge.
 */
package app.crop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.widget.FrameLayout
import com.caltabex.aiartgenerator.utils.ActionMode

@SuppressLint("ViewConstructor")
class CropView(context: Context) : FrameLayout(context, null) {

    var sourceBitmap: Bitmap? = null
    var maskBitmap: Bitmap? = null
    /**
     * Uses SRC_OUT, so a rectangle drawn with it keeps the paint only where the layer below was
     * transparent; opaque mask pixels under the rectangle are erased.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var touchStartX = 0f
    /**
     * True only when the current gesture began inside the handle's hit box; MOVE events do nothing
     * otherwise.
     */
    private var touchingHandle = false
    var onUpdateRectCompare: ((Any?) -> Unit)? = null
    /**
     * One-shot flag: the crop rectangle is set up once, so later resizes keep the position the
     * user dragged to.
     */
    private var needsLayout = true
    /**
     * Holds the bounds that the dragged edge is clamped to; it stays empty until onSizeChanged
     * fills it.
     */
    private var viewRect = RectF()
    private var cropRect = RectF()
    /**
     * A copy of cropRect taken at ACTION_DOWN, so each move is measured from where the gesture
     * started instead of adding up deltas.
     */
    private var dragStartRect = RectF()
    private var actionMode: ActionMode = ActionMode.NONE
    /**
     * Selects the part of each bitmap to draw; both parts are stretched into the same fitted
     * rectangle, so the mask lines up only when they cover matching areas.
     */
    var srcRect: Rect = Rect()
    var maskRect: Rect = Rect()

    init {
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val bitmapRect = RectF()
        val touchStartPoint = PointF()

        // Paint config here
        fillPaint.style = Paint.Style.FILL_AND_STROKE
        fillPaint.color = Color.WHITE
        fillPaint.strokeWidth = 6f

        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Color.WHITE
        strokePaint.strokeWidth = 10f

        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
    }


    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        val bitmapRect = RectF()
        // calculate bitmap rect
        val sourceRatio =
            if (sourceBitmap != null) sourceBitmap!!.width / sourceBitmap!!.height.toFloat() else 1f
        val viewRatio = width / height.toFloat()
        // Center-crop fit that always covers the whole view. For a 1000x500 view and a 400x100
        // bitmap (ratio 4 > 2), newWidth = 2000 and the rect spans -500..1500. A 100x100 bitmap
        // (ratio 1) gives newHeight = 1000 and a rect spanning -250..750. With no source the ratio
        // is 1.
        if (sourceRatio > viewRatio) {
            val newWidth = height * sourceRatio
            bitmapRect.set((width - newWidth) / 2, 0f, (width + newWidth) / 2, height.toFloat())
        } else {
            val newHeight = width / sourceRatio
            bitmapRect.set(0f, (height - newHeight) / 2, width.toFloat(), (height + newHeight) / 2)
        }
        sourceBitmap?.apply {
            canvas.drawBitmap(this, srcRect, bitmapRect, Paint())
        }
        // The separate layer limits clearPaint's erasing to mask pixels; drawn straight onto the
        // canvas, SRC_OUT would also wipe the source beneath.
        maskBitmap?.apply {
            // create temp bitmap
            canvas.saveLayer(null, Paint())
            // draw mask
            canvas.drawBitmap(maskBitmap!!, maskRect, bitmapRect, Paint())
            canvas.drawRect(cropRect, clearPaint)
            // restore layer
            canvas.restore()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // maskBitmap must already be set when the first size change arrives; otherwise cropRect
        // and viewRect stay empty. On a 1080-wide view the rect becomes 0..540 across the full
        // height.
        if (needsLayout && maskBitmap != null) {
            // init crop rect
            val left: Float
            val top = 0f
            val right: Float
            val bottom = height.toFloat()
            left = 0f
            right = width.toFloat() / 2
            cropRect = RectF(left, top, right, bottom)
            viewRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            onUpdateRectCompare?.invoke(cropRect)
            needsLayout = false
        }
    }

    /**
     * Returns true for DOWN, MOVE, UP and CANCEL, so this view keeps the whole gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
            touchStartX = event.x
            val touchStartY = event.y
            // The handle centre lies a quarter of the height above the bottom: a rect spanning
            // 0..800 gives 600. The 100x100 hit box matches the radius-50 circle that
            // MaskOverlayView draws at the same point.
            val index = cropRect.bottom - (cropRect.height() / 4)
            touchingHandle = RectF(
                cropRect.right - 50f,
                index - 50f,
                cropRect.right + 50f,
                index + 50f
            ).contains(event.x, event.y)
            if (touchingHandle) {
                dragStartRect = RectF(cropRect)
                actionMode = ActionMode.DRAG
            } else {
                actionMode = ActionMode.NONE
            }
            invalidate()
            true
        }
        MotionEvent.ACTION_MOVE -> {
            val diffX = event.x - touchStartX
            when (actionMode) {

                ActionMode.DRAG -> {
                    if (touchingHandle) {
                        // Clamps the edge inside viewRect. With a start of 540 on a 0..1080 view,
                        // diffX 600 gives 1080 and diffX -700 gives 0. The left edge stays fixed,
                        // so the width can shrink to zero.
                        if (dragStartRect.right + diffX >= viewRect.right) {
                            cropRect.right = viewRect.right
                        } else if (dragStartRect.right + diffX <= viewRect.left) {
                            cropRect.right = viewRect.left
                        } else {
                            cropRect.right = dragStartRect.right + diffX
                        }
                        // Passes the live cropRect instance, not a copy, so receivers see later
                        // changes to it.
                        onUpdateRectCompare?.invoke(cropRect)
                    }
                }

                else -> Unit
            }
            invalidate()
            true
        }
        MotionEvent.ACTION_UP -> {
            actionMode = ActionMode.NONE
            invalidate()
            true
        }
        // Unlike ACTION_UP, a cancel resets the mode without requesting a redraw.
        MotionEvent.ACTION_CANCEL -> {
            actionMode = ActionMode.NONE
            true
        }
        else -> super.onTouchEvent(event)
    }
}
