/*
 * Captures the editor view's replace-image data, then requests an App Check token, allowing a
 * cached one. Success goes to an AiEditorActionCallback and failure to an EditorFailureListener.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import brarelor.callbacks.AiEditorActionCallback
import brarelor.callbacks.EditorFailureListener
import com.google.firebase.appcheck.FirebaseAppCheck
import app.generate.ListenerAdapter

internal suspend fun AiEditorFragment.onHandleEraseBody() {
    // Stored on the fragment before the token request starts, so it is already in place whenever
    // either listener fires.
    pendingReplaceImage = binding.editorView.getReplaceImageData()
    FirebaseAppCheck.getInstance().getAppCheckToken(false)
        .addOnSuccessListener(ListenerAdapter(AiEditorActionCallback(this, 15), 0))
        .addOnFailureListener(EditorFailureListener(this, 1))
}
