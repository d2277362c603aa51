/*
 * Decides on every global layout whether the soft keyboard is up by comparing the window's visible
 * frame with the root view's height, and passes only changes of that state to the callback.
 */
package app.ui.lifecycle

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Global-layout listener on the window's root view: the keyboard counts as shown when the visible
 * part of the window is less than 85 % of the root height. The callback runs only on a change.
 */
class SoftInputLayoutListener(
    private val activity: Activity,
    private val callback: KeyboardStateCallback
) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Null until the first measured layout, so the first result is always reported, whether open
     * or closed.
     */
    private var wasOpened: Boolean? = null
    private val visibleRect = Rect()

    override fun onGlobalLayout() {
        val rootView: View = activity.findViewById<View>(android.R.id.content)?.rootView ?: return
        rootView.getWindowVisibleDisplayFrame(visibleRect)
        val rootHeight = rootView.height
        if (rootHeight == 0) return
        // Example: with a 2000 px root, a visible frame shorter than 1700 px counts as open.
        val isOpen = visibleRect.height() < rootHeight * 0.85f
        if (isOpen == wasOpened) return
        wasOpened = isOpen
        callback.onVisibilityChanged(isOpen)
    }
}
