/*
 * Looks up the device ID in the Firestore "users" collection and posts the result to
 * statusAndroidIDAdded. It posts ADDED when the document has data, and NO_ADD when it has none or
 * the read fails.
 */
package com.caltabex.aiartgenerator.ui.process

import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun ProcessViewModel.getDataFireStore(androidID: String) {
    // The read is asynchronous, so the coroutine only starts it. postValue lets either listener
    // set the status from any thread.
    viewModelScope.launch(Dispatchers.IO) {
        Firebase.firestore.also {
            it.collection("users")
                .document(androidID)
                .get()
                .addOnSuccessListener { documentSnapshot ->
                    val status = if (documentSnapshot?.data != null) {
                        StatusAndroidId.ADDED
                    } else {
                        StatusAndroidId.NO_ADD
                    }
                    statusAndroidIDAdded.postValue(status)
                }.addOnFailureListener {
                    statusAndroidIDAdded.postValue(StatusAndroidId.NO_ADD)
                }
        }
    }
}
