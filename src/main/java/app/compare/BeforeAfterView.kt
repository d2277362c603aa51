package app.compare

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.utils.ActionMode

import app.ext.pointerDistance
import app.ext.pointerMidpoint


/**
 * Shows the before bitmap under the after bitmap. Both are mapped by imageMatrix into the same
 * rectangle, and dividerRect erases the after layer so the before image shows through. Dragging
 * the handle moves the divider, one finger pans, and two fingers zoom.
 */
class BeforeAfterView(context: Context) : FrameLayout(context, null) {

    var beforeBitmap: Bitmap? = null
    var afterBitmap: Bitmap? = null

    private var touchDownX: Float = 0.0f
    private var touchDownY: Float = 0.0f
    private var handleGrabbed: Boolean = false
    private var onUpdateRectCompare: ((Any?) -> Unit)? =
        null
    private var initialFitPending: Boolean = true

    private var fitScale: Float = 1.0f

    private val imageMatrix = Matrix()
    private var imageBounds = RectF()

    private var dividerRect = RectF()
    private var dragStartRect = RectF()

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var srcRect = Rect()
    var imageRect = Rect()

    private val baseMatrix = Matrix()
    private val pressedMatrix = Matrix()
    private val zoomStartMatrix = Matrix()

    private var startSpacing = 1f
    private var pinchCenter = PointF()

    private var interactionMode = ActionMode.NONE

    /**
     * Runs on every invalidate(). FrameLayout children are drawn first, so both images and labels
     * cover them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        val src = srcRect
        val map = imageMatrix

        val sr = imageRect
        // dr is imageRect mapped from bitmap pixels into view coordinates by the current pan and
        // zoom. An empty imageRect gives an empty dr, and nothing is drawn.
        val dr = RectF(sr)
        map.mapRect(dr)

        // 1) Draw “before” one stack below
        beforeBitmap?.let { bmp ->
            canvas.drawBitmap(bmp, src, dr, Paint())

            // This label is drawn outside the after layer, so the after image covers it except
            // where dividerRect clears that layer.
            val textBounds = Rect()
            val topLabelPaint = Paint().apply {
                color = Color.WHITE
                textAlign = Paint.Align.CENTER
                typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    resources.getFont(R.font.gelion_medium)
                else ResourcesCompat.getFont(context, R.font.gelion_medium)
                textSize = resources.getDimensionPixelSize(R.dimen.fontSize).toFloat()
            }

            val text = "BEFORE"
            topLabelPaint.getTextBounds(text, 0, text.length, textBounds)
            // Label near the top-left corner of the image bounds
            val cx = imageBounds.left + textBounds.width() + topLabelPaint.textSize
            val cy = (imageBounds.top + 32) + topLabelPaint.textSize
            // Pill behind the label, padded by textSize on each side. Example: text 100 wide and
            // 30 tall with textSize 40 gives cx = left + 140, and the pill spans left + 50 to left
            // + 230 and cy - 50 to cy + 20.
            val haloRect = RectF(
                cx - textBounds.width() / 2 - topLabelPaint.textSize,
                cy - textBounds.height() - topLabelPaint.textSize / 2.0f,
                cx + textBounds.width() / 2 + topLabelPaint.textSize,
                cy + topLabelPaint.textSize / 2.0f
            )
            val haloPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(context, R.color.overlay)
            }
            // A corner radius of half the height turns the rectangle into a capsule.
            canvas.drawRoundRect(
                haloRect,
                haloRect.height() / 2.0f,
                haloRect.height() / 2.0f,
                haloPaint
            )

            canvas.drawText(text, cx, cy, topLabelPaint)
        }

        // 2) Draw “after” one stack above, but masked by dividerRect
        afterBitmap?.let { bmp ->
            canvas.saveLayer(null, Paint())
            // Drawn into the offscreen layer opened above, so the mask below affects only this
            // image and its label, never the before image.
            canvas.drawBitmap(bmp, sr, dr, Paint())

            val textBounds = Rect()
            val topLabelPaint = Paint().apply {
                color = Color.WHITE
                textAlign = Paint.Align.CENTER
                typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    resources.getFont(R.font.gelion_medium)
                else ResourcesCompat.getFont(context, R.font.gelion_medium)
                textSize = resources.getDimensionPixelSize(R.dimen.fontSize).toFloat()
            }

            val text = "AFTER"
            topLabelPaint.getTextBounds(text, 0, text.length, textBounds)
            // Label near the top-right corner of the image bounds
            val cx = imageBounds.right - textBounds.width() - topLabelPaint.textSize
            val cy = (imageBounds.top + 32) + topLabelPaint.textSize
            val haloRect = RectF(
                cx - textBounds.width() / 2 - topLabelPaint.textSize,
                cy - textBounds.height() - topLabelPaint.textSize / 2.0f,
                cx + textBounds.width() / 2 + topLabelPaint.textSize,
                cy + topLabelPaint.textSize / 2.0f
            )
            val haloPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(context, R.color.overlay)
            }
            canvas.drawRoundRect(
                haloRect,
                haloRect.height() / 2.0f,
                haloRect.height() / 2.0f,
                haloPaint
            )

            // The label goes into the same layer before the mask, so when the divider reaches it,
            // it is erased along with the image.
            canvas.drawText(text, cx, cy, topLabelPaint)

            // Mask out the region [left → dividerX) so that only [dividerX → right] shows
            canvas.drawRect(dividerRect, maskPaint)
            // Compositing the layer back reveals the before image wherever the mask cleared
            // pixels.
            canvas.restore()
        }
    }

    init {
        // Handle paints (configured but not drawn) and the masking paint for the “after” layer
        val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val handleRadius = RectF()
        handlePaint.apply {
            style = Paint.Style.FILL_AND_STROKE
            color = Color.WHITE
            strokeWidth = 6f
        }
        circlePaint.apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = 10f
        }
        // SRC_OUT clears layer pixels where the drawn shape overlaps them and keeps the shape only
        // where the layer is empty, so drawing dividerRect punches a hole in the after image.
        maskPaint.apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        }

    }

    fun getOnUpdateRectCompare(): ((Any?) -> Unit)? = onUpdateRectCompare

    fun setOnUpdateRectCompare(action: ((Any?) -> Unit)?) {
        onUpdateRectCompare = action
    }

    /**
     * The fit runs once, on the first size change where afterBitmap is already set. While it is
     * null, the fit waits for a later size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        //
        // Compute imageMatrix once so that afterBitmap spans 3/4 of the width, centered
        //
        if (initialFitPending && afterBitmap != null) {
            val after = afterBitmap!!
            // (0) Compute a scale that makes afterBitmap span 3/4 of the width
            val fitWidthScale = (3 * w.toFloat() / 4f) / after.width.toFloat()
            fitScale = fitWidthScale

            //
            // Build imageMatrix: scale → translate to center
            //
            imageMatrix.postScale(fitWidthScale, fitWidthScale)

            // Compute how much space is left around the scaled bitmap
            val scaledH = after.height.toFloat() * fitWidthScale
            val dy = (h.toFloat() - scaledH) / 2f
            // Translate so that it is centered horizontally and vertically:
            imageMatrix.postTranslate((w.toFloat() - after.width.toFloat() * fitWidthScale) / 2f, dy)

            //
            // (1) Set dividerX to the horizontal center of the displayed image
            val newImageRect = RectF(0f, 0f, after.width.toFloat(), after.height.toFloat())
            // The full bitmap is mapped here, while drawing and clamping map imageRect. The two
            // agree only when imageRect spans the whole bitmap.
            imageMatrix.mapRect(newImageRect)
            val dividerX = newImageRect.left + newImageRect.width() / 2f
            dividerRect = RectF(newImageRect.left, newImageRect.top, dividerX, newImageRect.bottom)
            // The callback receives the dividerRect instance itself, and later handle drags change
            // its right edge in place.
            onUpdateRectCompare?.invoke(dividerRect)

            //
            // (2) Remember the displayed image bounds used for clamping
            //
            imageBounds = RectF(newImageRect)
            // Cleared only here, so later size changes keep the current matrix and imageBounds.
            initialFitPending = false
        }
    }

    /**
     * Every move recomputes from the matrix snapshot taken at the last down, using the total
     * finger offset since then rather than per-event deltas.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        val savedStart = baseMatrix
        val savedTemp = pressedMatrix
        val mat = imageMatrix
        val bak = zoomStartMatrix
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Record down coordinates for pan handling
                touchDownX = event.x
                touchDownY = event.y
                // Remember the current matrix state
                bak.set(mat)
                savedTemp.set(savedStart)

                // Determine if the user grabbed the circle handle
                val circleCenterY: Float = dividerRect.bottom - dividerRect.height() / 4f
                // The handle sits on the divider line, a quarter of its height above the bottom,
                // with a 100×100 px hit box. Example: top 420 and bottom 1500 give centre y =
                // 1230.
                val circleCenterX: Float = dividerRect.right
                val handleBounds =
                    RectF(
                        circleCenterX - 50f,
                        circleCenterY - 50f,
                        circleCenterX + 50f,
                        circleCenterY + 50f
                    )
                handleGrabbed = handleBounds.contains(event.x, event.y)
                if (handleGrabbed) {
                    dragStartRect = RectF(dividerRect)
                }
                // DRAG covers both a handle drag and a one-finger pan; handleGrabbed picks between
                // them on move.
                interactionMode = ActionMode.DRAG
                invalidate()
                // Returning true on ACTION_DOWN is what makes the view receive the rest of the
                // gesture.
                return true
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger touched: switch to two‐finger zoom/pan
                touchDownX = event.x
                // event.x and event.y read pointer index 0, so the zoom's pan offset follows the
                // first finger, measured from when the second finger landed.
                touchDownY = event.y
                startSpacing = pointerDistance(event)
                pinchCenter = pointerMidpoint(event)
                // A fresh snapshot makes the zoom start from the matrix as any earlier pan left
                // it.
                bak.set(mat)
                savedTemp.set(savedStart)
                interactionMode = ActionMode.ZOOM_WITH_TWO_FINGER
                invalidate()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - touchDownX
                val dy = event.y - touchDownY

                when (interactionMode) {

                    ActionMode.DRAG -> {
                        // Only the right edge moves. It is clamped to imageBounds in view
                        // coordinates and does not follow pan or zoom. Example: right 540 with dx
                        // = 500 gives 1040, clamped to 945.
                        if (handleGrabbed) {
                            // Drag the circle handle horizontally → update only dividerRect.right
                            var candidate = dragStartRect.right + dx
                            // Clamp the divider inside imageBounds
                            if (candidate >= imageBounds.right) {
                                candidate = imageBounds.right
                            } else if (candidate <= imageBounds.left) {
                                candidate = imageBounds.left
                            }
                            dividerRect.right = candidate
                            onUpdateRectCompare?.invoke(dividerRect)
                        } else {
                            // one‐finger pan: translate matrix by (dx,dy), but clamp
                            mat.set(bak)
                            val mTemp = Matrix(bak)
                            // Map imageRect into display coordinates under mTemp (no translation yet)
                            val preMap = RectF(imageRect)
                            mTemp.mapRect(preMap)

                            // Instead of blindly postTranslate(dx,dy), compute clamped
                            val desiredDx = dx
                            val desiredDy = dy

                            // First, postTranslate into mTemp just to see where it would place us:
                            mTemp.postTranslate(desiredDx, desiredDy)
                            val mapped = RectF(imageRect)
                            mTemp.mapRect(mapped)

                            // The image must keep covering imageBounds. At the fitted scale the
                            // image equals imageBounds, so dx = +30 puts left at 165 and
                            // correctedDx = -30, which makes one-finger pan net to zero.
                            var correctedDx = 0f
                            var correctedDy = 0f

                            // Horizontal clamping; the right edge check takes precedence
                            if (mapped.left >= imageBounds.left) {
                                correctedDx = imageBounds.left - mapped.left
                            }
                            if (mapped.right <= imageBounds.right) {
                                correctedDx = imageBounds.right - mapped.right
                            }

                            // Vertical clamping; the bottom edge check takes precedence
                            if (mapped.top >= imageBounds.top) {
                                correctedDy = imageBounds.top - mapped.top
                            }
                            if (mapped.bottom <= imageBounds.bottom) {
                                correctedDy = imageBounds.bottom - mapped.bottom
                            }

                            // Now apply the corrected translation to the real imageMatrix
                            mat.postTranslate(desiredDx + correctedDx, desiredDy + correctedDy)
                        }
                        invalidate()
                        return true
                    }

                    ActionMode.ZOOM_WITH_TWO_FINGER -> {
                        // Compute overall scale factor
                        val newSpacing = pointerDistance(event)
                        // The ratio is relative to the spacing at pointer down, so it applies to
                        // the snapshot, not on top of the previous move.
                        var scaleFactor = newSpacing / startSpacing

                        // Reset matrix to “start of zoom” state
                        mat.set(bak)

                        // 1) Predict displayed bounds of imageRect under the new scaleFactor
                        val preMap = RectF(imageRect)
                        val mTest = Matrix(bak)  // copy of “start‐of‐zoom”
                        // map by mTest (no scale yet)
                        mTest.mapRect(preMap)
                        mTest.postScale(scaleFactor, scaleFactor, pinchCenter.x, pinchCenter.y)
                        // Width is kept between the imageBounds width and four times it, both
                        // measured against the start width. Example: with 810 for both, a ratio of
                        // 0.8 gives 648, so the factor becomes 1; a ratio of 5 gives 4050, so the
                        // factor becomes 3240 / 810 = 4. Scaling is uniform, so height needs no
                        // separate check.
                        val scaled = RectF(imageRect)
                        mTest.mapRect(scaled)

                        // 2) Clamp scale so we never zoom below the imageBounds width or above 4×
                        if (scaled.width() <= imageBounds.width()) {
                            // If scaling by scaleFactor would make image narrower than imageBounds:
                            scaleFactor = imageBounds.width() / preMap.width()
                        }
                        if (scaled.width() >= imageBounds.width() * 4f) {
                            // If scaling would make image wider than 4× imageBounds:
                            scaleFactor = (imageBounds.width() * 4f) / preMap.width()
                        }

                        // 3) Construct a temporary matrix = bak + scale by clamped factor
                        val mTemp = Matrix(bak)
                        // mTemp only predicts the result; the clamped values are then applied to
                        // mat in the same order, scale before translate.
                        mTemp.postScale(scaleFactor, scaleFactor, pinchCenter.x, pinchCenter.y)

                        // 4) Apply (dx,dy) translation to mTemp:
                        mTemp.postTranslate(dx, dy)

                        // 5) Now clamp translation so that mTemp-mapped bounds stay within imageBounds:
                        val mapped = RectF(imageRect)
                        mTemp.mapRect(mapped)

                        var correctedDx = 0f
                        var correctedDy = 0f

                        // If mapped is now more to the right than imageBounds.left, pull it back
                        if (mapped.left >= imageBounds.left) {
                            correctedDx = imageBounds.left - mapped.left
                        }
                        // If mapped is now more to the left than imageBounds.right, shift it right instead
                        if (mapped.right <= imageBounds.right) {
                            correctedDx = imageBounds.right - mapped.right
                        }

                        // Vertical clamp; the bottom edge check takes precedence:
                        if (mapped.top >= imageBounds.top) {
                            correctedDy = imageBounds.top - mapped.top
                        }
                        if (mapped.bottom <= imageBounds.bottom) {
                            correctedDy = imageBounds.bottom - mapped.bottom
                        }

                        // 6) Now bake corrected scale & translation into imageMatrix:
                        mat.postScale(scaleFactor, scaleFactor, pinchCenter.x, pinchCenter.y)
                        // Adds the total pan since pointer down plus the correction that keeps
                        // imageBounds covered.
                        mat.postTranslate(dx + correctedDx, dy + correctedDy)

                        invalidate()
                        return true
                    }

                    else -> {
                        // NONE mode: nothing to move, just redraw
                        invalidate()
                        return true
                    }
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // Lifting any finger ends the gesture. The remaining finger's moves fall into the
                // NONE branch until a new ACTION_DOWN.
                interactionMode = ActionMode.NONE
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Finished interactions
                interactionMode = ActionMode.NONE
                invalidate()
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                interactionMode = ActionMode.NONE
                return true
            }
        }
        // Actions not listed above go to the default handling.
        return super.onTouchEvent(event)
    }
}
