/*
 * Checks a Firestore "onboarding" document for a device ID and publishes the result as LiveData,
 * and separately sends that ID to an API service through a queued request.
 */
package com.caltabex.aiartgenerator.ui.onboarding.generate_onboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.ApiService
import callback.RequestCallback
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import apiclient.ApiClientProvider

class OnBoardGenerateViewModel : ViewModel() {

    private val firestore = Firebase.firestore

    /**
     * Each LiveData is created only on first access; of these, only hasOnBoarding is set in this
     * class.
     */
    val hasOnBoarding by lazy { MutableLiveData<Boolean>() }
    val hasAndroidId by lazy { MutableLiveData<Boolean>() }
    val checkedOnBoarding by lazy { MutableLiveData<Boolean>() }
    val clickGenerate by lazy { MutableLiveData<Boolean>() }
    val purchased by lazy { MutableLiveData<Boolean>() }

    fun checkShowOnBoarding(androidID: String) {
        // Sets hasOnBoarding to true when the document has data and to false when it is missing;
        // on failure it calls itself again with the same ID, so it repeats until a read succeeds.
        firestore.collection("onboarding").document(androidID).get()
            .addOnSuccessListener { snapshot ->
                hasOnBoarding.value = snapshot.data != null
            }.addOnFailureListener {
                checkShowOnBoarding(androidID)
            }
    }

    fun fetchAndroidId(androidID: String) {
        // The request runs asynchronously, and its RequestCallback receives this ViewModel, the ID
        // and the value 2.
        ApiClientProvider.getDefaultClient().create(ApiService::class.java)
            .getAndroidId(androidID).enqueue(RequestCallback(this, androidID, 2))
    }

}
