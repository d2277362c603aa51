/*
 * Hides a ViewGroup when its animation ends, after running an optional callback, then detaches the
 * listener from the view's animator.
 */
package app.util2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup
import androidx.core.view.isVisible

class HideOnAnimationEnd(
    private val view: ViewGroup,
    private val onAnimationEndCallback: (() -> Unit)? = null
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Runs while the view is still visible.
        onAnimationEndCallback?.invoke()
        view.isVisible = false
        view.animate().setListener(null)
    }
}
