/*
 * Re-reads the user's onboarding document after a successful write and passes its converted fields
 * to the callback.
 */
package com.caltabex.aiartgenerator.ui.dialog.enter_invite_code

import com.caltabex.aiartgenerator.model.convertToFirebaseData
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

/**
 * Last step of redeeming an invite code, once this device's credits and invite code are written:
 * reads onboarding/[userId] again and hands the fresh data to [callback] (null when the read
 * fails or the document is gone), as updateMyCredits does in EnterInviteCodeViewModel.
 */
class InviteCodeUserDataAction(
    private val viewModel: EnterInviteCodeViewModel,
    private val userId: String,
    private val callback: (Any?) -> Any?
) : OnSuccessListener<Any?>, (Any?) -> Unit {

    /**
     * Works both as a Task success listener and as a plain function. The incoming result is
     * ignored and only starts the read.
     */
    override fun onSuccess(result: Any?) = invoke(result)

    override fun invoke(p1: Any?) {
        // A document with no fields gives null data, so the callback receives null. A failed read
        // never reaches callback; it posts null to validateCodeData instead.
        Firebase.firestore.collection("onboarding").document(userId).get()
            .addOnSuccessListener { callback(it.data?.convertToFirebaseData()) }
            .addOnFailureListener { viewModel.validateCodeData.postValue(null) }
    }
}
