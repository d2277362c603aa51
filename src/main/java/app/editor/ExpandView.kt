/*
 * Draws an expand frame whose rectangle is kept in its own coordinates and mapped onto the view by
 * rectMatrix, with a rounded tab and arrow outside each edge. Its public fields hold drag state
 * that touch handling reads and writes, while rectExpandDefault bounds how far the edges move.
 * rectMatrix and the three paints are lateinit and must be set before the first draw. It also
 * scales the current and default rectangles to the width of a stored result bitmap.
 */
package app.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.caltabex.aiartgenerator.model.ResultEditorData
import com.caltabex.aiartgenerator.utils.ActionMode
import com.caltabex.aiartgenerator.utils.ExpandMode
import com.caltabex.aiartgenerator.utils.ExpandType

class ExpandView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    lateinit var expandType: ExpandType
    var editorData: ResultEditorData? = null
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Reassigning rectExpand redraws, but edits made in place to the existing RectF do not, so
     * such edits need their own invalidate call.
     */
    var rectExpand: RectF = RectF()
        set(value) {
            field = value
            invalidate()
        }
    var enableExpand = false
        set(value) {
            field = value
            invalidate()
        }
    var expandMode: ExpandMode? = null
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Snapshot of rectExpand at drag start; edges are moved relative to it.
     */
    var rectExpandOld = RectF()
    /**
     * Unexpanded frame: edges may only move outward from it, and it sets the scale for bitmap
     * conversions.
     */
    var rectExpandDefault = RectF()

    var actionMode: ActionMode? = null
    /**
     * Maps frame coordinates to view pixels; setMatrixRect stores a copy of the given matrix.
     */
    lateinit var rectMatrix: Matrix
    var dragOffsetX = 0f
    var dragOffsetY = 0f
    lateinit var borderPaint: Paint
    lateinit var handlePaint: Paint
    lateinit var fillPaint: Paint
    var onFrameExpand: ((RectF) -> Unit)? = null
    var onUpdateExpand: ((RectF) -> Unit)? = null
    var onExpand: ((Boolean) -> Unit)? = null
    private var bitmapResult: Bitmap? = null
    var onExpandSuccess: ((Boolean) -> Unit)? = null

    /**
     * Handle sizes are in view pixels: 160 long and 40 deep, centred on the edge and lying outside
     * it. Example: centre x 300 and top 100 give (220, 60, 380, 100).
     */
    fun topHandleRect(rect: RectF) =
        RectF(
            rect.centerX() - 20 * 4,
            rect.top - 20 * 2,
            rect.centerX() + 20 * 4,
            rect.top,
        )

    /**
     * The left tab is 40 wide and 160 tall, just outside the left edge.
     */
    fun leftHandleRect(rect: RectF) =
        RectF(
            rect.left - 20 * 2,
            rect.centerY() - 20 * 4,
            rect.left,
            rect.centerY() + 20 * 4
        )

    fun rightHandleRect(rect: RectF) =
        RectF(
            rect.right,
            rect.centerY() - 20 * 4,
            rect.right + 20 * 2,
            rect.centerY() + 20 * 4
        )

    fun bottomHandleRect(rect: RectF) =
        RectF(
            rect.centerX() - 20 * 4,
            rect.bottom,
            rect.centerX() + 20 * 4,
            rect.bottom + 20 * 2
        )

    // Draws the expand frame and, unless zooming out, an arrow handle on each side.
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        val rect = RectF(rectExpand)
        // mapRect returns true only if the matrix keeps rectangles axis-aligned, so under rotation
        // or skew nothing is drawn.
        val ok = rectMatrix.mapRect(rect)
        if (ok) {
            canvas.drawRect(rect, borderPaint)
            val arrowPaint = fillPaint
            val bgHandlePaint = handlePaint
            if (expandMode != ExpandMode.ZOOM_OUT) {
                val xtop = topHandleRect(rect)
                val arrowPath = Path()
                // The arrow is a chevron pointing up, spaced in thirds of the tab height: for a
                // 40-pixel tab its tip lies about 26.7 pixels above the bottom and its ends about
                // 13.3 pixels either side of centre.
                arrowPath.moveTo(
                    xtop.centerX() - xtop.height() / 3,
                    xtop.bottom - xtop.height() / 3
                )
                arrowPath.lineTo(xtop.centerX(), xtop.bottom - 2 * xtop.height() / 3)
                arrowPath.lineTo(
                    xtop.centerX() + xtop.height() / 3,
                    xtop.bottom - xtop.height() / 3
                )
                // Only the two outer corners are rounded, so the tab looks attached to the frame
                // edge.
                val radii = floatArrayOf(
                    20f, 20f, // top-left corner
                    20f, 20f, // top-right corner
                    0f, 0f, // bottom-right corner
                    0f, 0f  // bottom-left corner
                )
                val topHandlePath = Path()
                topHandlePath.addRoundRect(
                    xtop,
                    radii,
                    Path.Direction.CW
                )
                // The tab background is drawn before the arrow so the arrow stays visible on top.
                canvas.drawPath(topHandlePath, bgHandlePaint)
                canvas.drawPath(arrowPath, arrowPaint)


                val xleft = leftHandleRect(rect)
                val arrowPath2 = Path()
                // The left arrow points left, spaced in thirds of the tab width.
                arrowPath2.moveTo(
                    xleft.right - xleft.width() / 3,
                    xleft.centerY() - xleft.width() / 3
                )
                arrowPath2.lineTo(xleft.right - 2 * xleft.width() / 3, xleft.centerY())
                arrowPath2.lineTo(
                    xleft.right - xleft.width() / 3,
                    xleft.centerY() + xleft.width() / 3
                )

                val leftHandlePath = Path()
                leftHandlePath.addRoundRect(
                    xleft,
                    floatArrayOf(
                        20f, 20f, // top-left corner
                        0f, 0f, // top-right corner
                        0f, 0f, // bottom-right corner
                        20f, 20f  // bottom-left corner
                    ),
                    Path.Direction.CW
                )
                canvas.drawPath(leftHandlePath, bgHandlePaint)
                canvas.drawPath(arrowPath2, arrowPaint)

                val xright = rightHandleRect(rect)
                val arrowPath3 = Path()
                // The right arrow mirrors the left one and points right.
                arrowPath3.moveTo(
                    xright.left + xright.width() / 3,
                    xright.centerY() - xright.width() / 3
                )
                arrowPath3.lineTo(xright.left + 2 * xright.width() / 3, xright.centerY())
                arrowPath3.lineTo(
                    xright.left + xright.width() / 3,
                    xright.centerY() + xright.width() / 3
                )
                val radii2 = floatArrayOf(
                    0f, 0f, // top-left corner
                    20f, 20f, // top-right corner
                    20f, 20f, // bottom-right corner
                    0f, 0f  // bottom-left corner
                )
                val rightHandlePath = Path()
                rightHandlePath.addRoundRect(
                    xright,
                    radii2,
                    Path.Direction.CW
                )
                canvas.drawPath(rightHandlePath, bgHandlePaint)
                canvas.drawPath(arrowPath3, arrowPaint)

                val xbottom = bottomHandleRect(rect)
                val arrowPath4 = Path()
                // The bottom arrow points down, mirroring the top one.
                arrowPath4.moveTo(
                    xbottom.centerX() - xbottom.height() / 3,
                    xbottom.top + xbottom.height() / 3
                )
                arrowPath4.lineTo(xbottom.centerX(), xbottom.top + 2 * xbottom.height() / 3)
                arrowPath4.lineTo(
                    xbottom.centerX() + xbottom.height() / 3,
                    xbottom.top + xbottom.height() / 3
                )
                val bottomHandlePath = Path()
                bottomHandlePath.addRoundRect(
                    xbottom,
                    floatArrayOf(
                        0f, 0f, // top-left corner
                        0f, 0f, // top-right corner
                        20f, 20f, // bottom-right corner
                        20f, 20f  // bottom-left corner
                    ),
                    Path.Direction.CW
                )
                canvas.drawPath(bottomHandlePath, bgHandlePaint)
                canvas.drawPath(arrowPath4, arrowPaint)
            }
        }
    }

    /**
     * Both getters return the same stored bitmap, which setMBitmapResult replaces.
     */
    fun getBitmapOriginalExpand() = bitmapResult

    fun getMBitmapResult() = bitmapResult

    fun setMBitmapResult(mBitmap: Bitmap?) {
        this.bitmapResult = mBitmap
    }

    fun getRectExpandResult(): RectF {
        // Without a bitmap the live rectExpand instance is returned, not a copy.
        if (bitmapResult == null) return rectExpand
        val s = Matrix()
        // The scale is bitmap width over default width (float division), used for both axes. It is
        // applied about the default's top-left, as in getRectOriginalExpand, so a margin added on
        // the left or top is scaled like the rest. Example: bitmap 1024, default (10, 20) wide
        // 512, rect (10, 20, 610, 520) gives (10, 20, 1210, 1020).
        s.postScale(
            bitmapResult!!.width / rectExpandDefault.width(),
            bitmapResult!!.width / rectExpandDefault.width(),
            rectExpandDefault.left,
            rectExpandDefault.top
        )
        val temp = RectF(rectExpand)
        s.mapRect(temp)
        return temp
    }

    fun getRectOriginalExpand(): RectF {
        // Same scale as getRectExpandResult, so the default keeps its top-left and takes the
        // bitmap width: default (10, 20, 522, 532) with a 1024-wide bitmap gives scale 2 and (10,
        // 20, 1034, 1044). Without a bitmap the default instance itself is returned.
        if (bitmapResult == null) return rectExpandDefault
        val s = Matrix()
        s.postScale(
            bitmapResult!!.width / rectExpandDefault.width(),
            bitmapResult!!.width / rectExpandDefault.width(),
            rectExpandDefault.left,
            rectExpandDefault.top
        )
        val temp = RectF(rectExpandDefault)
        s.mapRect(temp)
        return temp
    }

    fun setMatrixRect(matrix: Matrix) {
        // A copy is stored so later changes to the caller's matrix do not move the frame until
        // this is called again.
        this.rectMatrix = Matrix(matrix)
        invalidate()
    }

}
