/*
 * Reports a failed Firebase App Check token request. The stack trace is printed first, then
 * stopping the progress and showing the toast are posted to the UI thread because both touch
 * views. Without an activity nothing is posted, and without a context no toast appears.
 */
package brarelor.callbacks

import android.widget.Toast
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorFragment
import com.google.android.gms.tasks.OnFailureListener

/**
 * App Check token request failed before an editor request could be sent ([mode]: 1 erase,
 * 2 expand, 3 replace, 4 upscale): the progress stops and the user is told.
 */
class EditorFailureListener(val fragment: AiEditorFragment, val mode: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        e.printStackTrace()
        fragment.activity?.runOnUiThread {
            fragment.stopProgressTimer()
            fragment.context?.let { Toast.makeText(it, R.string.editor_error, Toast.LENGTH_SHORT).show() }
        }
    }
}
