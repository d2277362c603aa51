/*
 * A fade-in is chained into an endless pulse. This listener is attached to the fade-in, and its
 * end callback starts a new alpha loop on the same view.
 */
package listeners

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/**
 * Background labels of the first-prompt screen: once a label (kind 0) or its shadow (kind 1) has
 * faded in, it keeps pulsing, the shadow fainter than the label.
 */
class OnBoardingAnimationListener(
    private val animation: Animation,
    private val view: View,
    private val kind: Int
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // Only the animation this listener was built for starts the pulse. A view already detached
        // from its parent is left alone.
        if (animation !== this.animation || view.parent == null) return
        val lowest = if (kind == 0) 0.4f else 0.15f
        // The pulse runs from full alpha down to 0.4 for labels or 0.15 for shadows, 1.6 s each
        // way, reversing forever.
        val pulse = AlphaAnimation(1f, lowest).apply {
            duration = 1600
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
            fillAfter = true
        }
        view.startAnimation(pulse)
    }
}
