package com.caltabex.aiartgenerator.ui.ai_editor

import androidx.lifecycle.lifecycleScope
import brarelor.callbacks.BrareLorActionCallback
import brarelor.callbacks.EditorFailureListener
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.remoteconfig.d_2
import com.caltabex.aiartgenerator.utils.EditorMode
import com.caltabex.aiartgenerator.utils.ReplaceFun
import concurrency.CoroutineDispatchers
import kotlinx.coroutines.launch
import v4.OneArgAction

internal class PromptChangedListener(private val fragment: BrareLorFragment) : OneArgAction {
    override fun invoke(value: Any?): Unit = with(fragment) {
        // Throws ClassCastException if the value is not a String.
        prompt = value as String
        // Outside AI replace mode, or when the view has nothing to replace, only the prompt is
        // stored.
        if (currentEditorMode == EditorMode.AI_REPLACE && binding.editorView.canReplace()) {
            startProgressTimer()

            replaceFunction = ReplaceFun.REPLACE
            lifecycleScope.launch(CoroutineDispatchers.background) {
                // Read on the background dispatcher before the token request starts.
                pendingReplaceImage = binding.editorView.getReplaceImageData()
                FirebaseAppCheck.getInstance().getAppCheckToken(false)
                    .addOnSuccessListener(d_2(BrareLorActionCallback(this@with, 17), 9))
                    .addOnFailureListener(EditorFailureListener(this@with, 3))
            }
        }
    }
}
