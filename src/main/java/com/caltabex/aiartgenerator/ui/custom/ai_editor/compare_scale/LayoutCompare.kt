package com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_scale

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.compare.BeforeAfterView
import app.compare.CropOverlayView

class LayoutCompare(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    val overlayView = CropOverlayView(context)
    val compareView = BeforeAfterView(context)

    init {
        // The compare view is added first, so the overlay added after it is drawn on top.
        addView(compareView)
        addView(overlayView)
        // On every compare update, the overlay takes the compare view's angle, scale, rect and
        // matrices, so both stay aligned.
        compareView.setOnUpdateRectCompare {
            val angle = compareView.getAngle()
            val scale = compareView.getCurrentScale()
            overlayView.setAngle(angle)
            overlayView.setScale(scale)

            val rectFDraw = compareView.getRectDraw()
            overlayView.setRect(rectFDraw)
            overlayView.setTransMatrix(compareView.getTransMatrix(), compareView.getSensorToDisplay())
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
