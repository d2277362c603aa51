/*
 * Routes a permission grant back to the fragment that asked for it, by kind number, so that saving
 * resumes.
 */
package com.google.firebase.remoteconfig

import androidx.activity.result.ActivityResultCallback
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment

/**
 * The app's activity-result callback; kind is the case number its caller passes. Kind 25:
 * result of PreviewDiscoverFragment's WRITE_EXTERNAL_STORAGE permission request; once granted,
 * the image is saved. A refusal saves nothing.
 */
class PermissionResultCallback(private val target: Any, private val kind: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        when (kind) {
            // For kind 25, target must be a PreviewDiscoverFragment, or a grant throws
            // ClassCastException. Other kinds do nothing.
            25 -> if (result) (target as PreviewDiscoverFragment).saveImage()
        }
    }
}
