package com.caltabex.aiartgenerator.ui.onboarding.generate_onboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.ApiService
import callback.RequestCallback
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import factory.HomeFragmentFactory

class OnBoardGenerateViewModel : ViewModel() {

    private val firestore = Firebase.firestore

    val isHasOnBoarding by lazy { MutableLiveData<Boolean>() }
    val isHasAndroidId by lazy { MutableLiveData<Any>() }
    val isCheckOnBoarding by lazy { MutableLiveData<Any>() }
    val isClickGenerate by lazy { MutableLiveData<Any>() }
    val isPurchased by lazy { MutableLiveData<Any>() }

    fun checkShowOnBoarding(androidID: String) {
        // The value posted is true when a document exists for this id, false when it is missing.
        firestore.collection("onboarding").document(androidID).get()
            .addOnSuccessListener { snapshot ->
                isHasOnBoarding.value = snapshot.data != null
            }.addOnFailureListener {
                // A failed read is retried with the same id, so no failure value is ever posted
                // and only a success ends the loop.
                checkShowOnBoarding(androidID)
            }
    }

    fun fetchAndroidId(androidID: String) {
        // Each step may be unavailable; the request is only sent when all of them exist
        HomeFragmentFactory.getApiProvider()?.getService<ApiService>()
            ?.getAndroidId(androidID)?.enqueue(RequestCallback(this, androidID, 2))
    }

}
