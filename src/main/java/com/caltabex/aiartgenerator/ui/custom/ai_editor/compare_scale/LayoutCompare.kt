/*
 * Stacks a BeforeAfterView under a CropOverlayView and, on each compare update, hands the compare
 * rect to the overlay and redraws it.
 */
package com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_scale

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import app.compare.BeforeAfterView
import app.compare.CropOverlayView

class LayoutCompare(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    val overlayView = CropOverlayView(context)
    val compareView = BeforeAfterView(context)

    init {
        // The order of addView sets the drawing order: the overlay, added second, draws on top of
        // the compare view.
        addView(compareView)
        addView(overlayView)
        // On every compare update, the overlay takes the compare view's divider rect, so both
        // stay aligned.
        compareView.setOnUpdateRectCompare { rect ->
            overlayView.rectFrameCompare = rect as RectF
            overlayView.invalidate()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
