/*
 * Single-method callback that receives the new keyboard visibility whenever it changes.
 */
package app.ui.lifecycle

/**
 * Told whether the soft keyboard is shown, each time the window's visible height changes
 * across the keyboard threshold (see [SoftInputLayoutListener]).
 */
fun interface KeyboardStateCallback {
    fun onVisibilityChanged(isVisible: Boolean)
}
