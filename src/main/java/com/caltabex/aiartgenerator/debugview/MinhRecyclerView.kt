/*
 * A RecyclerView that reads a debug name from its XML attributes. If drawing throws, it catches
 * the exception and reports it as a Firebase Analytics event tagged with that name, so the
 * exception does not propagate. The name set once in init is reused in the event name and in the
 * event parameters.
 */
package com.caltabex.aiartgenerator.debugview

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.R

class MinhRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private var viewName = ""

    init {
                context.theme.obtainStyledAttributes(
                attrs,
            R.styleable.MinhRecyclerView,
            0,
            0
        ).run {
            try {
                                // A view with no debugViewName attribute gets "_null", so its
                                // event is named crash_recycler_view__null.
                                viewName = getString(R.styleable.MinhRecyclerView_debugViewName) ?: "_null"
            } finally {
                // The TypedArray is recycled in finally, so it is returned even if reading the
                // attribute throws.
                recycle()
            }
        }
    }

    override fun draw(c: Canvas) {
        // Catching Exception here means a failed draw leaves the frame partly drawn instead of
        // crashing the app.
        try {
            super.draw(c)
        } catch (e: Exception) {
            val eventName = "crash_recycler_view_$viewName"
            val params = Bundle()
            params.putString("class", viewName)
            params.putString("message", e.message)
            // The full stack trace is stored as a string parameter alongside the message, which
            // may be null.
            params.putString("stacktrace", e.stackTraceToString())
            Firebase.analytics.logEvent(eventName, params)
        }
    }
}
