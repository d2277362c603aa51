/*
 * Handles a new prompt value by saving it on the fragment. In AI replace mode, when the editor
 * view can replace, it also starts the progress timer and sets the replace function. It then
 * launches a background request for the replace data and an App Check token.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import androidx.lifecycle.lifecycleScope
import brarelor.callbacks.AiEditorActionCallback
import brarelor.callbacks.EditorFailureListener
import com.google.firebase.appcheck.FirebaseAppCheck
import app.generate.ListenerAdapter
import com.caltabex.aiartgenerator.utils.EditorMode
import com.caltabex.aiartgenerator.utils.ReplaceFun
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PromptChangedListener(private val fragment: AiEditorFragment) : (Any?) -> Unit {
    override fun invoke(value: Any?): Unit = with(fragment) {
        // The prompt is saved in every mode; a null or non-String value makes this cast throw.
        prompt = value as String
        if (currentEditorMode == EditorMode.AI_REPLACE && binding.editorView.canReplace()) {
            startProgressTimer()

            replaceFunction = ReplaceFun.REPLACE
            // Running in the fragment's lifecycleScope on Dispatchers.Default keeps this work off
            // the main thread and cancels it when the lifecycle is destroyed.
            lifecycleScope.launch(Dispatchers.Default) {
                pendingReplaceImage = binding.editorView.getReplaceImageData()
                FirebaseAppCheck.getInstance().getAppCheckToken(false)
                    .addOnSuccessListener(ListenerAdapter(AiEditorActionCallback(this@with, 17), 0))
                    .addOnFailureListener(EditorFailureListener(this@with, 3))
            }
        }
    }
}
