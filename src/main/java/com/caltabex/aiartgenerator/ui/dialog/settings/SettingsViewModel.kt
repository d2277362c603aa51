/*
 * Checks whether the Firestore "users" document for a uid holds any fields and reports the answer
 * through a LiveData. getDataFirestore starts the read. On success it posts ADDED or NO_ADD to
 * statusAndroidIDAdded. A failed read goes to DataFirestoreFailureListener, which is given this
 * view model.
 */
package com.caltabex.aiartgenerator.ui.dialog.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import kotlinx.coroutines.launch
import listener.DataFirestoreFailureListener

class SettingsViewModel : ViewModel() {
    val statusAndroidIDAdded by lazy {
        MutableLiveData<StatusAndroidId>()
    }

    fun getDataFirestore(uid: String) {
        viewModelScope.launch {
            Firebase.firestore.collection("users").document(uid).get()
                .addOnSuccessListener { snapshot ->
                    val data = snapshot?.data
                    // A document that does not exist and a null snapshot both end up as NO_ADD.
                    val statusAndroidIdAdded = if (data != null) {
                        StatusAndroidId.ADDED
                    } else {
                        StatusAndroidId.NO_ADD
                    }
                    statusAndroidIDAdded.postValue(statusAndroidIdAdded)
                }.addOnFailureListener(DataFirestoreFailureListener(this@SettingsViewModel))
        }
    }
}
