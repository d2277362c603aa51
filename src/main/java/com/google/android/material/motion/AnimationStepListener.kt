/*
 * One update listener class serves several animations and picks its per-frame work from kind. Only
 * kind 3 has a body here: it resizes a ScreenHolder's content view to the animated height. Any
 * other kind makes every frame do nothing.
 */
package com.google.android.material.motion

import android.animation.ValueAnimator
import android.view.View

import app.listeners.ScreenHolder

// Shared update listener: the selector decides which target's animation step runs.
class AnimationStepListener(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * The value of kind picks the type target is cast to, so each pair must match. A mismatched pair
     * throws ClassCastException on the first frame. Kind 3 (the keyboard height adjustment) is the
     * one the app uses.
     */
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            3 -> {
                val holder = this.target as ScreenHolder
                val view: View = holder.contentView
                // The animator must produce Int values, as from ValueAnimator.ofInt. A float
                // animator makes this cast throw.
                val value = animator.animatedValue as Int
                val layoutParams = view.layoutParams
                // The animated Int is used directly as the height in pixels; for example, a value
                // of 540 sets layoutParams.height to 540.
                layoutParams.height = value
                // The params are assigned back to the view so the new height triggers a relayout.
                // Changing the height field alone is not re-applied.
                view.layoutParams = layoutParams
            }
        }
    }
}
