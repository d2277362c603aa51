/*
 * Starts an endless sideways sway of random size on a view and ties its cancellation to the view
 * leaving the window.
 */
package com.caltabex.aiartgenerator.utils

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import kotlin.random.Random

/**
 * Sways the view sideways by a few pixels, back and forth without end (a property animation, so
 * it runs beside any view animation the view already has). It stops when the view is detached.
 */
fun View.shake() {
    // nextInt(4) gives 0 to 3, so the sway reaches 3 to 6 pixels on each side.
    val amplitude = 3f + Random.nextInt(4)
    val animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, -amplitude, amplitude).apply {
        // One sweep takes 600 to 1199 ms.
        duration = 600L + Random.nextInt(600)
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
    }
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            animator.cancel()
            // The listener removes itself, so reattaching the view does not restart the sway.
            v.removeOnAttachStateChangeListener(this)
        }
    })
    animator.start()
}
