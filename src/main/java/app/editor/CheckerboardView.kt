/*
 * Paints a checkerboard over the view's children, limited to a rectangle that follows an external
 * transform. The matrix from setMatrixRect maps two rects: rectExpand becomes the stencil that
 * bounds the pattern, and the center of rectExpandDefault becomes the origin the squares grow out
 * from. Each draw fills the four quadrants around that origin, then applies a stencil layer so
 * only the mapped rectExpand stays visible. setMatrixRect and both paints must be set before the
 * first draw.
 */
package app.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.ceil

class CheckerboardView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs){

    private val squareSize = 40  // Chiều rộng/chiều cao của mỗi ô vuông
    lateinit var paintPrimary: Paint
    lateinit var paintSecondary: Paint
    lateinit var mMatrix : Matrix
    /**
     * Reassigning either rect redraws, but mutating the current instance in place does not call
     * invalidate.
     */
    var rectExpandDefault = RectF()
        set(value) {
            field = value
            invalidate()
        }
    var rectExpand = RectF()
        set(value) {
            field = value
            invalidate()
        }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // These copies keep mapRect from overwriting the caller's rects.
        val rectStencil = RectF(rectExpand)
        val tmpRectExpand = RectF(rectExpandDefault)

        mMatrix.mapRect(tmpRectExpand)

        // mapRect returns false when the matrix rotates or skews, and then no squares are drawn.
        if (!mMatrix.mapRect(rectStencil)) return

        // top-left quadrant, drawn outwards from the center
        var tmpRect = RectF(rectStencil.left, rectStencil.top, tmpRectExpand.centerX(), tmpRectExpand.centerY())
        val width = tmpRect.width()
        val height = tmpRect.height()

        // Columns and rows step 40 px outward from the center, and ceil gives a partial edge its
        // own square. A width of 100 gives i = 0, 40, 80, so the last square reaches 120 px and
        // overshoots by 20, which the stencil step removes.
        for (i in 0 until ceil(width).toInt() step squareSize) {
            // idx starts at the column index and rises once per row, so the paint follows (column
            // + row) % 2.
            var idx = i/squareSize
            for (j in 0 until ceil(height).toInt() step squareSize) {
                val paint = if ((idx % 2) == 0) paintPrimary else paintSecondary
                canvas.drawRect(
                    RectF(
                        tmpRect.right - (i + squareSize), tmpRect.bottom - (j + squareSize),
                        tmpRect.right - i.toFloat(), tmpRect.bottom - j.toFloat()
                    ),
                    paint
                )
                idx++
            }
        }

        // top-right quadrant
        tmpRect = RectF(tmpRectExpand.centerX(), rectStencil.top, rectStencil.right, tmpRectExpand.centerY())
        for (i in 0 until ceil(tmpRect.width()).toInt() step squareSize) {
            var idx = i/squareSize
            for (j in 0 until ceil(tmpRect.height()).toInt() step squareSize) {
                // Even parity takes the opposite paint here and in the bottom-left quadrant, so
                // the four squares meeting at the center alternate like one board.
                var paint = if ((idx % 2) == 0) paintSecondary else paintPrimary
                canvas.drawRect(RectF(tmpRect.left + i,
                    tmpRect.bottom - (j + squareSize), tmpRect.left + (i + squareSize),
                    tmpRect.bottom - j.toFloat()
                ), paint)
                idx++
            }
        }

        // bottom-left quadrant
        tmpRect = RectF(rectStencil.left, tmpRectExpand.centerY(), tmpRectExpand.centerX(), rectStencil.bottom)
        for (i in 0 until ceil(tmpRect.width()).toInt() step squareSize) {
            var idx = i/squareSize
            for (j in 0 until ceil(tmpRect.height()).toInt() step squareSize) {
                var paint = if ((idx % 2) == 0) paintSecondary else paintPrimary
                canvas.drawRect(RectF(
                    tmpRect.right - (i + squareSize), tmpRect.top + j.toFloat(),
                    tmpRect.right - i.toFloat(), tmpRect.top + (j + squareSize)
                ), paint)
                idx++
            }
        }

        // bottom-right quadrant
        tmpRect = RectF(tmpRectExpand.centerX(), tmpRectExpand.centerY(), rectStencil.right, rectStencil.bottom)
        for (i in 0 until ceil(tmpRect.width()).toInt() step squareSize) {
            var idx = i/squareSize
            for (j in 0 until ceil(tmpRect.height()).toInt() step squareSize) {
                var paint = if ((idx % 2) == 0) paintPrimary else paintSecondary
                canvas.drawRect(RectF(
                    tmpRect.left + i, tmpRect.top + j.toFloat(),
                    tmpRect.left + (i + squareSize), tmpRect.top + (j + squareSize)
                ), paint)
                idx++
            }
        }

        val paintClear = Paint(Paint.ANTI_ALIAS_FLAG)
        paintClear.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

        // On restore, DST_IN keeps existing pixels only where the layer has alpha. Everything
        // drawn outside rectStencil, overshooting squares included, is cleared.
        canvas.saveLayer(null, paintClear)
        canvas.drawRect(rectStencil,Paint())
        canvas.restore()
    }


    fun setMatrixRect(matrix: Matrix) {
        // The matrix is copied, so later changes to the caller's matrix show only after the next
        // call.
        this.mMatrix = Matrix(matrix)
        invalidate()
    }

}
