/*
 * Turns a started activity's result into a debug log line, choosing the message by the kind number
 * set at construction.
 */
package com.google.firebase.remoteconfig

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * The app's StartActivityForResult callback; kind is the caller's case number. Kind 11:
 * PreviewDiscoverFragment's activity launcher, whose started activity hands nothing back to the
 * screen, so the outcome is only logged.
 */
class ActivityResultLogger(private val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            // Any code other than RESULT_OK, not only RESULT_CANCELED, is logged as cancelled, and
            // other kinds log nothing.
            11 -> Log.d(
                "PreviewDiscoverFragment",
                "activity result: " + if (result.resultCode == Activity.RESULT_OK) "OK" else "cancelled"
            )
        }
    }
}
