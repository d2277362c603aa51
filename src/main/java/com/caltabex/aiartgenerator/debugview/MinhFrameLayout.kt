/*
 * A FrameLayout that draws as its parent class does and writes a debug log entry each time it has
 * drawn its children.
 */
package com.caltabex.aiartgenerator.debugview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

class MinhFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val logTag = "MinhFrameLayout"

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Logged after super.dispatchDraw, so each entry marks a finished child-drawing pass for
        // this frame.
        Log.d(logTag, "dispatchDraw: ")
    }
}
