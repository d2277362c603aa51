/*
 * Clips the image to a circle that is rebuilt on each size change.
 */
package com.caltabex.aiartgenerator.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CustomRoundImage(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {
    private val clipPath = Path()

    override fun onDraw(canvas: Canvas) {

        canvas.clipPath(clipPath)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        clipPath.reset()
        // The radius follows only the width, so a 100x60 view gets a radius of 50 and the view's
        // own bounds cut off the circle's top and bottom.
        clipPath.addCircle(w / 2f, h / 2f, w / 2f, Path.Direction.CW)
    }

}
