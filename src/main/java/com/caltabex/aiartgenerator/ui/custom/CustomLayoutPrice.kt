/*
 * Draws a rounded border ring behind the layout's children: a gradient when the view is selected,
 * a gray fill otherwise. The fill is drawn into an offscreen layer and its inner part is cut away.
 * The children are drawn on top after the layer is merged back. Corner radius and stroke width
 * come from XML attributes.
 */
package com.caltabex.aiartgenerator.ui.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.caltabex.aiartgenerator.R

class CustomLayoutPrice(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    private val cornerRadius: Int
    private val strokeWidth: Int

    init {
        val ta: TypedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CustomLayoutPrice, 0, 0
        )
        // Both default to 0 px.
        cornerRadius = ta.getDimensionPixelSize(R.styleable.CustomLayoutPrice_cornerRadius, 0)
        strokeWidth = ta.getDimensionPixelSize(R.styleable.CustomLayoutPrice_strokeWidth, 0)
        ta.recycle()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val mGradientPaint = Paint()
        val viewBounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Stops at 0, 0.4 and 0.8 blend the first three colors; the last two colors match, so the
        // final fifth of the diagonal is one solid color.
        val positions = floatArrayOf(0.0f, 0.4f, 0.8f, 1.0f)
        val gradientColors = intArrayOf(
            Color.parseColor("#B3A4FF"),
            Color.parseColor("#FF4FF8"),
            Color.parseColor("#FFC804"),
            Color.parseColor("#FFC804")
        )
        // The offscreen layer confines the DST_OUT erase below to this fill; without it the cut
        // would also clear whatever was drawn beneath the view.
        canvas.saveLayer(viewBounds, Paint())

        val linearGradient = LinearGradient(
            0f, 0f,
            width.toFloat(), height.toFloat(),
            gradientColors,
            positions,
            Shader.TileMode.CLAMP
        )

        if (isSelected) {
            mGradientPaint.shader = linearGradient
        } else {
            mGradientPaint.shader = null
            mGradientPaint.color = context.getColor(R.color.gray_20)
        }

        var backgroundRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(
            backgroundRect,
            cornerRadius.toFloat(),
            cornerRadius.toFloat(),
            mGradientPaint
        )

        val borderPaint = Paint().apply {
            color = Color.BLACK
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }

        val path = RectF(
            strokeWidth.toFloat(), strokeWidth.toFloat(),
            (width - strokeWidth).toFloat(), (height - strokeWidth).toFloat()
        )

        // Cuts out the inner rect, inset by strokeWidth, with a radius smaller by the same amount
        // so the ring keeps an even thickness; for radius 24 and stroke 4 the hole has radius 20
        // and a 4 px ring remains.
        canvas.drawRoundRect(
            path,
            (cornerRadius - strokeWidth).toFloat(),
            (cornerRadius - strokeWidth).toFloat(),
            borderPaint
        )
        canvas.restore()
        super.dispatchDraw(canvas)
    }
}
