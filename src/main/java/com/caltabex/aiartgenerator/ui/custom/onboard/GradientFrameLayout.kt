/*
 * Moves a gradient image around a rounded-rectangle path in an endless loop. The init block adds
 * one ImageView. onSizeChanged builds the path from the new size, points the PathMeasure at it and
 * starts an infinite animator. The animator's update listener places each image at the matching
 * fraction of the path's length, pairing gradientViews and pathMeasures by index.
 */
package com.caltabex.aiartgenerator.ui.custom.onboard

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.caltabex.aiartgenerator.R
import kotlin.random.Random

class GradientFrameLayout(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    private var path = Path()
    private val random = Random(System.currentTimeMillis())
    private val pathMeasure = PathMeasure()
    /**
     * Both arrays have length 1; another image needs a matching PathMeasure at the same index, or
     * the update listener reads past the end.
     */
    private val pathMeasures = Array(1) {PathMeasure()}
    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    /** Whether the gradient runs (the onboarding prompt box pauses it while typing). */
    var isAnimating = false
    private val isEnabled = true
    private val gradientViews: Array<ImageView>

    /** The moving gradient images, shown only while [isAnimating]. */
    val imageViews: Array<ImageView>
        get() = gradientViews

    init {
        // ViewGroups skip onDraw by default; this turns drawing on.
        setWillNotDraw(false)

        gradientViews = Array(1) {
            ImageView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(400, 100)
                setImageResource(R.drawable.circle_gradient)
                addView(this)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        path.reset()

        // The path runs from x -200 to w - 200 and from y -50 to h - 50 with corner radius 70, so
        // it starts outside the view's top-left; for a 1000 x 300 view the right edge is x 800 and
        // the bottom edge is y 250.
        val width = w.toFloat() - 200
        val weight = h.toFloat() - 50
        val radius = 70f

        // Rounded rectangle the gradient views travel along
        path = Path().apply {
            moveTo(-130f, -50f)
            lineTo(width - radius, -50f)
            arcTo(width - 2 * radius, -50f, width, -50f + 2 * radius, -90f, 90f, false)
            lineTo(width, weight - radius)
            arcTo(
                width - 2 * radius,
                weight - 2 * radius,
                width,
                weight,
                0f,
                90f,
                false
            )
            lineTo(radius, weight)
            arcTo(
                -200f,
                weight - 2 * radius,
                -200 + 2 * radius,
                weight,
                90f,
                90f,
                false
            )
            lineTo(-200f, 20f)
            arcTo(-200f, -50f, -200 + 2 * radius, -50f + 2 * radius, 180f, 90f, false)
            close()
        }

        pathMeasures.forEach { it.setPath(path,false) }

        animator.apply {
            // Each lap takes 1500 ms at constant speed and repeats forever; the value 0..1 is a
            // fraction of the path length, so 0.25 on a 2000-unit path puts the image 500 units
            // along it.
            duration = 1500
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                val gradient = (it.animatedValue as Float)
                gradientViews.forEachIndexed { viewIndex, imageView ->
                    val view = imageView
                    val position = floatArrayOf(0f, 0f)

                    pathMeasures[viewIndex].getPosTan(pathMeasures[viewIndex].length * gradient, position, null)

                    // Places the 400 x 100 image 100 px left of and 40 px above the path point.
                    view.x = position[0] - 100
                    view.y = position[1] - 40
                }
            }
            start()
        }
    }
}
