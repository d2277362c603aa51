/*
 * Image view that clips its picture to a rectangle with 24 px rounded corners and draws a 16 px
 * border along the same outline; both shapes are recomputed from the view size on each size
 * change.
 */
package com.caltabex.aiartgenerator.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.caltabex.aiartgenerator.R

class CustomStylesImage(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 16f
        color = ContextCompat.getColor(context, R.color.new_primary)
    }

    private val roundPath = Path()
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the view edge, but this clip stays in force, so only its inner
        // 8 px show and the outer half is cut off.
        canvas.clipPath(roundPath)
        super.onDraw(canvas)

            // Vẽ viền
        canvas.drawRoundRect(
            bounds,
            24f, 24f,
            strokePaint
        )

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Cập nhật clip path
        roundPath.reset()

        // Cập nhật bounds cho viền
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())

        roundPath.addRoundRect(
            bounds,
            24f, 24f,
            Path.Direction.CW
        )
    }
}
