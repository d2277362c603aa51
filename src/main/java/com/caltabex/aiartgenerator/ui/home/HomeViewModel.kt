/*
 * Finds out whether the device ID has a document in the Firestore "users" collection and publishes
 * the answer as a StatusAndroidId through one lazily created LiveData. A caller can pass a status
 * it already knows, and that status is posted as it is. If the caller passes null, the document is
 * fetched instead. A failed fetch ends with NO_ADD being posted through a second call.
 */
package com.caltabex.aiartgenerator.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeViewModel: ViewModel() {

    /** The device's status (users/{ANDROID_ID} listed or not); also read as statusAndroidIDAdded. */
    val lazyRepository: Lazy<MutableLiveData<StatusAndroidId?>> = lazy { MutableLiveData<StatusAndroidId?>() }
    /**
     * The first read of this getter creates the LiveData, so both names always refer to the same
     * instance.
     */
    val statusAndroidIDAdded: MutableLiveData<StatusAndroidId?>
        get() = lazyRepository.value

    fun fetchDataFireStore(androidID: String, status: StatusAndroidId?) = getDataFireStore(androidID, status)

    fun getDataFireStore(androidID: String, status: StatusAndroidId? = null, isDelay: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            if (isDelay) {
                // With isDelay set to true, the lookup starts 2000 ms late.
                delay(2000)
            }
            Firebase.firestore.also {
                // A status of ADDED or NO_ADD skips the read. Any other value, including null,
                // sends a request for users/{androidID}.
                if (status == StatusAndroidId.ADDED || status == StatusAndroidId.NO_ADD) {
                    statusAndroidIDAdded.postValue(status)
                } else {
                    it.collection("users")
                        .document(androidID)
                        .get()
                        .addOnSuccessListener { documentSnapshot ->
                            val statusValue = if (documentSnapshot?.data != null) {
                                StatusAndroidId.ADDED
                            } else {
                                StatusAndroidId.NO_ADD
                            }
                            statusAndroidIDAdded.postValue(statusValue)
                        }.addOnFailureListener {
                            // Calling again with NO_ADD takes the branch above, so a failure posts
                            // NO_ADD without trying another read.
                            getDataFireStore(androidID, StatusAndroidId.NO_ADD)
                        }
                }
            }
        }
    }
}
