package app.listeners

import android.view.ViewTreeObserver

/**
 * Pre-draw listener on the decor view: when the frame that holds the content changes height (the
 * window is resized for the soft keyboard), the content view follows it with an animation of
 * [durationMs] instead of jumping.
 */
class LayoutPreDrawListener(
    private val holder: ScreenHolder,
    private val durationMs: Long
) : ViewTreeObserver.OnPreDrawListener {
    private var lastHeight = -1

    override fun onPreDraw(): Boolean {
        val newHeight = holder.contentViewFrame.height
        if (newHeight <= 0) {
            return true
        }
        if (lastHeight <= 0) {
            lastHeight = newHeight
            return true
        }
        if (newHeight != lastHeight) {
            val from = lastHeight
            lastHeight = newHeight
            KeyboardLayoutHelper.animateContentHeight(holder, from, newHeight, durationMs)
        }
        return true
    }
}
