/*
 * onTouchEvent feeds every touch to both detectors and always returns true, so the frame consumes
 * all touches it receives. The shared scale field is multiplied by pinches and reset by double
 * taps. applyTransform writes scale and a pan offset onto every child, clamping the offset to the
 * zoomed overflow.
 */
package com.caltabex.aiartgenerator.ui.custom.zoom_layout

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

/**
 * A frame whose content can be pinch-zoomed (1x to 4x) and, while zoomed, dragged; a double tap
 * goes back to 1x. Used around the original/refined images of the refine dialog.
 */
class ZoomLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var scale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is relative to the previous event, so scale builds up across a pinch.
            // For example, 3.5 × 1.5 = 5.25, which clamps to 4.
            scale = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            // Zero offsets still re-clamp the existing translations to the new bounds, which
            // shrink when zooming out.
            applyTransform(0f, 0f)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At 1x there is no overflow to pan into, so the scroll is declined.
            if (scale <= MIN_SCALE) return false
            applyTransform(-distanceX, -distanceY)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            scale = MIN_SCALE
            for (i in 0 until childCount) {
                getChildAt(i).translationX = 0f
                getChildAt(i).translationY = 0f
            }
            applyTransform(0f, 0f)
            return true
        }
    })

    /** Scales every child and moves it by (dx, dy), keeping it inside the zoomed bounds. */
    private fun applyTransform(dx: Float, dy: Float) {
        // The bounds are half the extra size on each side. For example, width 1000 at scale 2
        // gives maxX 500, and at scale 1 the bounds are 0, so translations snap back.
        val maxX = width * (scale - 1f) / 2f
        val maxY = height * (scale - 1f) / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.scaleX = scale
            child.scaleY = scale
            child.translationX = (child.translationX + dx).coerceIn(-maxX, maxX)
            child.translationY = (child.translationY + dy).coerceIn(-maxY, maxY)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 4f
    }
}
