/*
 * Shows a result bitmap that the user pans with one finger and pinch-zooms with two, all through
 * one Matrix. The bitmap is stretched into rectExpandDefault after mapping it through that matrix.
 * setDefault supplies the rects and, once the view has a size and a bitmap, fits the bitmap to 5/6
 * of the width and centers it. If that fit had to wait, onSizeChanged does it instead. Gestures
 * rebuild the matrix from a snapshot taken at their start, repeat each change on savedMatrix, and
 * pass the live matrix to onUpdateMatrix.
 */
package app.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.widget.FrameLayout
import app.ext.pointerDistance
import app.ext.pointerMidpoint
import com.caltabex.aiartgenerator.utils.ActionMode

class ZoomImageView(context: Context) : FrameLayout(context) {
    private val matrix = Matrix()
    private var savedMatrix = Matrix()
    /**
     * These are snapshots taken when a finger goes down. Each move restarts from them, so
     * per-event deltas never pile up.
     */
    private val startMatrix = Matrix()
    private val startSavedMatrix = Matrix()
    private var mode: ActionMode = ActionMode.NONE

    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var startSpacing = 1f
    private var midPoint = PointF()
    private var scale: Float = 1f

    private val viewBounds = RectF()
    var rectExpand: RectF = RectF()
    private var rectExpandTmp = RectF()
    var rectExpandDefault = RectF()

    /**
     * This stays true until a fit runs in setDefault or onSizeChanged, so the automatic fit
     * happens once.
     */
    private var needsInitialFit = true

    /**
     * The callback receives the live matrix instance, not a copy.
     */
    var onUpdateMatrix: ((Any?) -> Unit)? = null
    var onUpdateFrame: ((Any?) -> Unit)? = null

    val paintBitmap = Paint(Paint.ANTI_ALIAS_FLAG)
    val paintBrush = Paint(Paint.ANTI_ALIAS_FLAG)
    var mBitmapResult: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }


    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The bitmap is drawn after the children, so it sits on top, and the whole bitmap is
        // stretched into the mapped rect.
        mBitmapResult?.apply {
            val source = Rect(0, 0, width, height)
            val dest = RectF(rectExpandDefault)
            matrix.mapRect(dest)
            canvas.drawBitmap(this, source, dest, paintBitmap)
        }
    }

    // On the first layout, scale the bitmap to 5/6 of the view width and center it
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (needsInitialFit) {
            mBitmapResult?.let { bitmap ->
                val scale2 = (w.toFloat() * 5/6) / bitmap.width
                matrix.reset()
                scale = scale2
                matrix.postScale(scale2, scale2)

                val dx = ((w - bitmap.width * scale2) / 2f)
                val dy = ((h - bitmap.height * scale2) / 2f)
                matrix.postTranslate(dx, dy)

                onUpdateMatrix?.invoke(matrix)
                savedMatrix = Matrix(matrix)
                needsInitialFit = false
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                startMatrix.set(matrix)
                startSavedMatrix.set(savedMatrix)
                mode = ActionMode.DRAG
                invalidate()
                return true
            }

            // Lifting one of two fingers ends the gesture. The remaining finger's moves are
            // ignored until every finger lifts and a new ACTION_DOWN arrives.
            MotionEvent.ACTION_POINTER_UP -> {
                mode = ActionMode.NONE
                return true
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                // lastTouch is reset here as well, so during a pinch dx and dy measure the first
                // pointer's travel since the second finger landed.
                startSpacing = event.pointerDistance()
                midPoint = event.pointerMidpoint()

                startMatrix.set(matrix)
                startSavedMatrix.set(savedMatrix)
                mode = ActionMode.ZOOM_WITH_TWO_FINGER
                invalidate()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // This is the total offset since the gesture began, not since the previous move.
                val dx = event.x - lastTouchX
                val dy = event.y - lastTouchY

                when (mode) {
                    ActionMode.DRAG -> {
                        matrix.set(startMatrix)
                        matrix.postTranslate(dx, dy)

                        savedMatrix.set(startSavedMatrix)
                        savedMatrix.postTranslate(dx, dy)
                    }


                    ActionMode.ZOOM_WITH_TWO_FINGER -> {
                        mBitmapResult ?: run {  invalidate(); return  true }
                        // The scale is the ratio of the current pointer distance to the distance
                        // at pointer-down.
                        var newScale = event.pointerDistance() / startSpacing
                        matrix.set(startMatrix)
                        savedMatrix.set(startSavedMatrix)
                        val tmpMatrix = Matrix(startMatrix)
                        // rectZoom is rectExpand as mapped at gesture start. The trial postScale
                        // only tests the resulting width, which does not depend on the pivot.
                        var rectExpandTmpZoom = RectF(rectExpand)
                        tmpMatrix.mapRect(rectExpandTmpZoom);
                        val rectZoom = RectF(rectExpandTmpZoom)

                        tmpMatrix.postScale(newScale, newScale, viewBounds.centerX(), viewBounds.centerY())
                        rectExpandTmpZoom = RectF(rectExpand)
                        tmpMatrix.mapRect(rectExpandTmpZoom)

                        // Limit Zoom
                        //min zoom
                        if(rectExpandTmpZoom.width() <= width * 5 / 6 * 2 / 3) newScale = width * 5 / 6 * 2 / 3 / rectZoom.width()
                        //max zoom
                        if(rectExpandTmpZoom.width() >= width *20/6) newScale = width *20/6/ rectZoom.width()

                        // The pivot is the midpoint captured at pointer-down, so zooming stays
                        // centered where the pinch began.
                        matrix.postScale(newScale, newScale, midPoint.x, midPoint.y)
                        savedMatrix.postScale(newScale, newScale, midPoint.x, midPoint.y)


                        // Applying the first pointer's travel after the scale lets a pinch pan at
                        // the same time.
                        matrix.postTranslate(0f + dx, 0f + dy)
                        savedMatrix.postTranslate(0f + dx, 0f + dy)
                    }

                    else -> {}
                }

                // Listeners are told only while a drag or pinch is active.
                if (mode != ActionMode.NONE) onUpdateMatrix?.invoke(matrix)

                invalidate()
                return true
            }

            MotionEvent.ACTION_UP -> {
                mode = ActionMode.NONE
                invalidate()
                return true
            }

            // Unlike ACTION_UP, this branch requests no redraw.
            MotionEvent.ACTION_CANCEL -> {
                mode = ActionMode.NONE
                return true
            }
        }
        return super.onTouchEvent(event)
    }
    /**
     * Each rect field gets its own copy, so later edits to the argument do not leak in. Before
     * layout (size 0) or without a bitmap, only the rects change and the fit is left to
     * onSizeChanged.
     */
    fun setDefault(rectF:RectF) {
        rectExpand = RectF(rectF)
        rectExpandTmp = RectF(rectF)
        rectExpandDefault = RectF(rectF)

        if (width != 0 && height != 0 ) {
            mBitmapResult?.let { bitmap ->
                val scale2 = (width.toFloat() *5/6) / bitmap.width
                matrix.reset()
                scale = scale2
                matrix.postScale(scale2, scale2)

                val dx = ((width - bitmap.width * scale2) / 2f)
                val dy = ((height - bitmap.height * scale2) / 2f)
                matrix.postTranslate(dx, dy)



                onUpdateMatrix?.invoke(matrix)

                savedMatrix = Matrix(matrix)
                needsInitialFit = false
            }
        }
    }

}
