package com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_ai

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.crop.CropView
import app.crop.MaskOverlayView

class LayoutCompareAI(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {
    val overlayView = MaskOverlayView(context)
    val compareView = CropView(context)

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
            overlayView.setTransMatrix(
                compareView.getTransMatrix(),
                compareView.getSensorToDisplay()
            )
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
