/*
 * Rewards the inviter when someone redeems their invite code, once a Firestore query for the
 * inviter has finished. Its result must be a non-null QuerySnapshot, because the cast is followed
 * by `!!`. Every outcome reports to the view model's result LiveData: null when the inviter is
 * refused, or else whatever `updateMyCredits` posts back.
 */
package com.caltabex.aiartgenerator.ui.dialog.enter_invite_code

import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.model.convertToFirebaseData
import com.caltabex.aiartgenerator.model.hasMap
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreditUpdateCallback(
    private val viewModel: EnterInviteCodeViewModel,
    private val userData: FirebaseData,
    private val firestore: FirebaseFirestore,
    private val androidId: String,
    private val inviteCode: String
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        // Only the first matching document counts, so if several users share the code, the others
        // are ignored.
        val userDoc = (result as QuerySnapshot?)!!.firstOrNull()
        if (userDoc == null) {
            viewModel.resultLiveData().postValue(null)
        } else {
            val firebaseData = userDoc.data.convertToFirebaseData()
            // Refused when the inviter already redeemed this user's code (mutual invites)
            if (firebaseData.inviteCode == userData.referralCode) viewModel.resultLiveData().postValue(null)
            else {
                // The new value is worked out on the client from the snapshot just read. For
                // example, an inviter holding 12 credits is written back as 17.
                val newCredits = firebaseData.credits + 5
                firestore.collection("onboarding").document(firebaseData.id)
                    .update(hasMap(credits = newCredits))
                // The inviter update is started but not awaited. The redeeming user's own credit
                // change runs on the IO dispatcher, in the view model's scope, and posts its
                // result through the LiveData's `postValue`.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.updateMyCredits(
                        androidId, inviteCode,
                        viewModel.resultLiveData()::postValue
                    )
                }
            }
        }
    }
}
