/*
 * Handles Firestore results for a user's onboarding data in one callback whose mode is fixed by
 * the constructor that built it. Mode 0 gets the user document snapshot. It then creates the user,
 * asks the view model for a referral code with a mode 1 or mode 2 callback chained in, or
 * publishes the user to currentItem. Modes 1 and 2 get the generated code and write it back
 * through updateDataFireStore.
 */
package com.caltabex.aiartgenerator.ui.main

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.caltabex.aiartgenerator.model.convertToFirebaseData
import com.caltabex.aiartgenerator.model.hasMap

class FirestoreUserCallback : (Any?) -> Unit {
    // 0: handle the user snapshot, 1: refill with a new referral code, 2: store a new referral code
    private val mode: Int
    private val value: Int
    private val viewModel: MainViewModel
    private val firestore: FirebaseFirestore
    private val androidId: String

    /**
     * This builds mode 1. The three constructors differ only in parameter order, so swapping
     * arguments silently picks another mode.
     */
    constructor(
        value: Int,
        viewModel: MainViewModel,
        firestore: FirebaseFirestore,
        androidId: String
    ) {
        this.mode = 1
        this.value = value
        this.viewModel = viewModel
        this.firestore = firestore
        this.androidId = androidId
    }

    override fun invoke(p1: Any?): Unit {
        when (mode) {
            0 -> {

                val data = p1 as DocumentSnapshot
                val userResponse = data.data?.convertToFirebaseData()
                val viewModelIn = viewModel
                val androidId = androidId
                val freeCredit = value
                // A missing document, or one with no data, converts to null and leads to
                // onboarding creation with the free-credit value.
                if (userResponse == null) {
                    viewModelIn.createDataUserOnBoarding(androidId, freeCredit)
                } else {

                    val Fires = firestore
                    // A user with zero refills and zero credits gets a mode 1 callback, which
                    // writes the new code along with the free-credit value. This check comes
                    // first, so such a user takes this path even if a referral code exists.
                    if (userResponse.refillCount ==0 && userResponse.credits == 0) {
                        viewModelIn.checkGenerateCode(
                            FirestoreUserCallback(
                                freeCredit,
                                viewModelIn,
                                Fires,
                                androidId
                            )
                        )
                    }
                    else  if (userResponse.referralCode.isEmpty()) {
                        // Otherwise an empty referral code gets a mode 2 callback, which writes
                        // only the code and an empty invite code.
                        viewModelIn.checkGenerateCode(
                            FirestoreUserCallback(
                                viewModelIn,
                                Fires,
                                androidId,freeCredit
                            )
                        )
                    } else {
                        // Only a user with a referral code and non-zero refills or credits is
                        // published directly.
                        viewModelIn.currentItem.postValue(userResponse)

                    }
                }
                return Unit
            }

            2 -> {
                val updatedValue = p1  as String
                // An empty generated code skips the write, and the callback does nothing else.
                if (updatedValue.isNotEmpty()) {
                    viewModel.updateDataFireStore(
                        firestore,
                        androidId,
                        hasMap(referralCode = updatedValue, inviteCode = ""),
                        value
                    )
                }
                return Unit
            }

            else -> {
                val updatedValue = p1 as String
                if (updatedValue.isNotEmpty()) {
                    val freeCredit = value
                    // Passes 1 and the free-credit value by position ahead of the named codes.
                    // value also goes to updateDataFireStore as its last argument.
                    val model = hasMap(1, freeCredit, referralCode = updatedValue, inviteCode = "")
                    viewModel.updateDataFireStore(
                        firestore,
                        androidId,
                        model,
                        value
                    )
                }

                return Unit
            }
        }

    }

    constructor(
        viewModel: MainViewModel,
        firestore: FirebaseFirestore,
        androidId: String,
        value: Int
    ) {
        this.mode = 2
        this.viewModel = viewModel
        this.firestore = firestore
        this.androidId = androidId
        this.value = value
    }

    constructor(
        viewModel: MainViewModel,
        androidId: String,
        value: Int,
        firestore: FirebaseFirestore
    ) {
        this.mode = 0
        this.viewModel = viewModel
        this.androidId = androidId
        this.value = value
        this.firestore = firestore
    }
}
