/*
 * Turns a photo-picker result into the editor screen. A successful pick's Uri goes as a string
 * argument to a new editor fragment, which is added over root_layout on the back stack.
 */
package ui.editor.actions

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorParentFragment
import com.caltabex.aiartgenerator.ui.ai_editor_main.AiEditorMainFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity

/**
 * Result of the AI Editor tab's photo picker: a picked image opens the editor
 * (AiEditorParentFragment, IMAGE_PATH = the image Uri) over the home screen.
 */
class PickImageResultCallback(val fragment: AiEditorMainFragment) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        // A cancelled pick, or a result without a data Uri, ends here and nothing opens.
        if (result.resultCode != Activity.RESULT_OK) return
        val uri = result.data?.data ?: return
        val editor = AiEditorParentFragment()
        editor.arguments = Bundle().also { it.putString("IMAGE_PATH", uri.toString()) }
        // Without a MainActivity host, for example once the fragment is detached, the editor is
        // not shown.
        val activity = fragment.activity as? MainActivity ?: return
        // Using add rather than replace keeps the screen beneath alive, and back pops the editor.
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.root_layout, editor)
            .addToBackStack(null)
            .commit()
    }
}
