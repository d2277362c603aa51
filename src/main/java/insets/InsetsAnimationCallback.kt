/*
 * Attached to a view's insets animations, this follows the keyboard frame by frame.
 * DISPATCH_MODE_STOP keeps these insets callbacks from being sent on to the view's children.
 */
package insets

import android.view.View
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Moves [view] up with the keyboard while it slides in and down again as it slides out.
 */
class InsetsAnimationCallback(private val view: View) :
    WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_STOP) {
    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        // The IME bottom inset grows from 0 to the keyboard height, for example 0 to 800 px.
        // translationY then goes from 0 to -800 and back.
        view.translationY = -insets.getInsets(WindowInsetsCompat.Type.ime()).bottom.toFloat()
        return insets
    }
}
