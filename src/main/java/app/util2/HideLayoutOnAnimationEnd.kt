/*
 * Animator listener that hides a ConstraintLayout once its animation ends, then detaches itself
 * from the layout's property animator.
 */
package app.util2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

class HideLayoutOnAnimationEnd(
    private val layout: ConstraintLayout,
    private val mode: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when(mode) {
            0 -> {
                super.onAnimationEnd(animation)
                layout.isVisible = false
                // The layout's animate() animator is reused, so clearing the listener stops it
                // from hiding the layout again when a later animation ends.
                layout.animate().setListener(null)
            }
            1 -> {
                super.onAnimationEnd(animation)
                layout.isVisible = false
                layout.animate().setListener(null)
            }
            else -> {
                super.onAnimationEnd(animation)
                layout.isVisible = false
                layout.animate().setListener(null)
            }
        }
    }

}
