// Out of the build (pom build.excluded): AnimationStepListener with library-internal roles beside the app's part
// (nothing in the app calls them; they need library classes that exist nowhere here). AnimationStepListener.kt holds the app's part.
package com.google.android.material.motion

import android.animation.ValueAnimator
import android.graphics.PathMeasure
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

import app.listeners.ScreenHolder

import com.google.android.material.internal.ClippableRoundedCornerLayout
import com.google.android.material.navigation.DrawerLayoutUtils
import com.google.android.material.progressindicator.DeterminateDrawable
import com.caltabex.aiartgenerator.ui.custom.onboard.GradientFrameLayout

import kotlin.math.atan2

// Shared update listener: the selector decides which target's animation step runs.
class AnimationStepListener(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * The value of kind picks the type target is cast to, so each pair must match. A mismatched pair
     * throws ClassCastException on the first frame.
     */
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Kinds 0 to 3 are matched exactly. Any other number falls to the else branch and is
        // treated as a GradientFrameLayout, not ignored.
        when (kind) {
            // Kinds 0 to 2 only pass the cast target and the animator on to a static helper, and
            // their frame work happens there.
            0 -> {
                return MaterialMainContainerBackHelper.b(this.target as ClippableRoundedCornerLayout, animator)
            }

            1 -> {
                return DrawerLayoutUtils.a(this.target as DrawerLayout, animator)
            }

            2 -> {
                return DeterminateDrawable.b(this.target as DeterminateDrawable, animator)
            }

            // The same as kind 3 in the app's listener: the content view's height follows the
            // animated Int.
            3 -> {
                val streamInstance = this.target as ScreenHolder
                val view: View = streamInstance.contentView
                // The animator must produce Int values, as from ValueAnimator.ofInt. A float
                // animator makes this cast throw.
                val value = animator.animatedValue as Int
                val layoutParams = view.layoutParams
                layoutParams.height = value
                // The params are assigned back to the view so the new height triggers a relayout.
                // Changing the height field alone is not re-applied.
                view.layoutParams = layoutParams
            }

            else -> {
                val streamInstance =
                    this.target as GradientFrameLayout
                val description =
                    GradientFrameLayout.DEFAULT_VALUE
                // When the layout is not animating, frames are ignored and the views stay where
                // they are.
                if (streamInstance.isAnimating) {
                    // Each path drives the view at the same index. Entries in gradientViews beyond
                    // the number of paths are not moved.
                    val pathMeasures: Array<PathMeasure> =
                        streamInstance.pathMeasures
                    var i = 0
                    val length = pathMeasures.size
                    while (i < length) {
                        // gradientViews must hold at least as many entries as pathMeasures, or
                        // this index throws.
                        val view = streamInstance.gradientViews[i]
                        val `pathMeasure`: PathMeasure = pathMeasures[i]
                        // Unlike kind 3, this kind needs a Float animator, as from
                        // ValueAnimator.ofFloat. The same fraction is read for every view in a
                        // frame.
                        val animatedValue = animator.animatedValue as Float
                        // Fresh two-slot arrays are made for each view, and getPosTan writes x
                        // then y into each.
                        val fArray = floatArrayOf(0.0f, 0.0f)
                        val fArray2 = floatArrayOf(0.0f, 0.0f)
                        // The animated value is a fraction of the path length. For example, 0.5 on
                        // a 400px path samples the point at 200px, with the position going into
                        // fArray2 and the tangent into fArray.
                        `pathMeasure`.getPosTan(
                            `pathMeasure`.length * animatedValue,
                            fArray2,
                            fArray
                        )
                        // n and n2 are the sampled point. A tangent of (0, 1) makes the rotation
                        // below 90 - 180 = -90 degrees.
                        val n = fArray2[0]
                        val n2 = fArray2[1]
                        // Setting x and y places the view through its translation and leaves its
                        // layout position alone, so each frame puts it on the path without a
                        // relayout.
                        view.x = n.toFloat()
                        view.y = n2.toFloat()
                        // Rotation follows the path tangent in degrees, minus 180. A tangent of
                        // (1, 0) gives 0° - 180 = -180°.
                        view.rotation =
                            (atan2(fArray[1].toDouble(), fArray[0].toDouble()).toFloat() * 180.0 / Math.PI).toFloat() - 180.0f
                        ++i
                    }
                }
            }
        }
    }
}
