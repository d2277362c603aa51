/*
 * Receives the result of an image-picking activity and passes the chosen image's URI, as a string,
 * to the fragment's view model.
 */
package com.caltabex.aiartgenerator.ui.ai_filter.select_theme

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ImageResultCallback(private val fragment: AISelectThemeFragment) :
    ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        // A cancelled pick, or a result without a data URI, is ignored and leaves the current
        // image unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let {
                val uri = it.toString()

                // The picked image goes through the view model; its observer shows it.
                fragment.generateViewModel.imageLiveData.value = uri
            }
        }
    }
}
