/*
 * An image view that reads a debug label from XML. Before every draw it adds a Crashlytics log
 * line naming that label, so a crash during drawing is preceded by a breadcrumb saying which view
 * was drawing.
 */
package com.caltabex.aiartgenerator.debugview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.R

class TestImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var label = ""

    init {
                context.theme.obtainStyledAttributes(
                attrs,
            R.styleable.TestImageView,
            0,
            0
        ).run {
            try {
                                // A view without debugLabel logs "crash_image_view__null".
                                label = getString(R.styleable.TestImageView_debugLabel) ?: "_null"
            } finally {
                recycle()
            }
        }
    }

    override fun draw(c: Canvas) {
        // Logged before super.draw so the breadcrumb exists even when drawing throws.
        Firebase.crashlytics.log("crash_image_view_$label")
        super.draw(c)
    }
}
