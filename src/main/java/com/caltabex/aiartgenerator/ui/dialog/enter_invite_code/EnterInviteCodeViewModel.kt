/*
 * Checks an entered invite code against the Firestore "onboarding" collection and, when the code
 * is accepted, adds 5 credits to both the code's owner and the current user. onValidateCode loads
 * the current user through getMyUserData, then queries for the document whose referralCode matches
 * the entered code. It then raises that owner's credits and hands off to updateMyCredits.
 * updateMyCredits re-reads the current user, stores the new credit total and the code as
 * inviteCode, and fetches the document again. Each completed path ends in a postValue on
 * validateCodeData: the refreshed user on success, or null for a refusal or a failed read.
 */
package com.caltabex.aiartgenerator.ui.dialog.enter_invite_code

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.model.convertToFirebaseData
import com.caltabex.aiartgenerator.model.hasMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EnterInviteCodeViewModel : ViewModel() {

    /**
     * Single backing LiveData, created on first access; firebaseData and the three accessor
     * functions below all return this same instance.
     */
    val validateCodeData: MutableLiveData<FirebaseData?> by lazy { MutableLiveData() }

    /** The result of the last code check (null = refused), under the names its observers use. */
    val firebaseData: MutableLiveData<FirebaseData?> get() = validateCodeData

    /**
     * Alias for validateCodeData, so every observer sees the same results.
     */
    fun getInviteCodeResult(): MutableLiveData<FirebaseData?> = validateCodeData

    fun resultLiveData(): MutableLiveData<FirebaseData?> = validateCodeData

    fun inviteResult(): MutableLiveData<FirebaseData?> = validateCodeData

    /**
     * Updates the credits for both the current user and the inviter based on the invite code.
     *
     * @param inviteCode The invite code entered by the user.
     * @param userId The Firebase user's UID.
     */
    fun onValidateCode(
        inviteCode: String,
        userId: String,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val firestore = Firebase.firestore
            // Every following step runs inside this callback, so nothing is queried until the
            // current user's document has been read.
            getMyUserData(userId) { currentUser ->
                if (currentUser != null) {
                    // A user entering their own referral code is refused with null and no credits
                    // change.
                    if (currentUser.referralCode == inviteCode) {
                        validateCodeData.postValue(null)
                    } else {
                        firestore
                            .collection("onboarding")
                            .whereEqualTo("referralCode", inviteCode)
                            .get()
                            .addOnSuccessListener { documents ->
                                val invitedUserSnapshot = documents.firstOrNull()
                                // Only the first matching document is used if several share the
                                // same referralCode.
                                if (invitedUserSnapshot != null) {
                                    val invitedUser = invitedUserSnapshot.data.convertToFirebaseData()
                                    // Refuses a mutual invite. For example, if A's code is X and
                                    // B's is Y, and B already stored X as inviteCode, then A
                                    // entering Y finds B, sees B.inviteCode == X ==
                                    // A.referralCode, and posts null.
                                    val isCanUpdateCredit = invitedUser.inviteCode != currentUser.referralCode
                                    if (isCanUpdateCredit) {
                                        // The owner's new total is computed from the credits just
                                        // read. For example, 10 becomes 15.
                                        val invitedUserCredits = invitedUser.credits + 5
                                        // The result of this update is not observed, and the
                                        // current user's update starts immediately after it.
                                        firestore.collection("onboarding").document(invitedUser.id).update(
                                            hasMap(credits = invitedUserCredits),
                                        )
                                        // Posts the current user's refreshed data on success, or
                                        // null if that update chain fails.
                                        updateMyCredits(userId, inviteCode) { currentUserData ->
                                            validateCodeData.postValue(currentUserData)
                                        }
                                    } else {
                                        validateCodeData.postValue(null)
                                    }
                                } else {
                                    // Handle case where no user with the invite code was found
                                    validateCodeData.postValue(null)
                                }
                            }.addOnFailureListener {
                                // Handle failure
                                validateCodeData.postValue(null)
                            }
                    }
                } else {
                    // Handle case where the current user's data was not found
                    validateCodeData.postValue(null)
                }
            }
        }
    }

    /**
     * Retrieves the current user's data from Firestore.
     *
     * @param userId The Firebase user's UID.
     * @param callback The callback function to handle the retrieved user data.
     */
    private fun getMyUserData(
        userId: String,
        callback: (FirebaseData?) -> Unit,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val firestore = Firebase.firestore
            firestore
                .collection("onboarding")
                .document(userId)
                .get()
                .addOnSuccessListener {
                    // A missing document yields null data, which becomes a null callback argument,
                    // as does a failed read.
                    callback(it.data?.convertToFirebaseData())
                }.addOnFailureListener { callback(null) }
        }
    }

    /**
     * Updates the current user's credits and invite code in Firestore.
     *
     * @param userId The Firebase user's UID.
     * @param referralCode The invite code used by the user.
     * @param callback The callback function to handle the updated user data.
     */
    fun updateMyCredits(
        userId: String,
        referralCode: String,
        callback: (FirebaseData?) -> Unit,
    ) {
        // Reads the stored credits again instead of using the copy held by onValidateCode, so the
        // increment is based on the stored value at this moment.
        viewModelScope.launch(Dispatchers.IO) {
            val firestore = Firebase.firestore
            firestore
                .collection("onboarding")
                .document(userId)
                .get()
                .addOnSuccessListener {
                    val currentUser =
                        it.data?.convertToFirebaseData()
                    if (currentUser != null) {
                        val currentUserCredits =
                            currentUser.credits + 5
                        firestore
                            .collection("onboarding")
                            .document(userId)
                            .update(hasMap(credits = currentUserCredits, inviteCode = referralCode))
                            .addOnSuccessListener {
                                // Re-fetches after the write so the callback receives the stored
                                // fields rather than a locally built object.
                                getMyUserData(userId) { currentUserData ->
                                    callback(currentUserData)
                                }
                            }.addOnFailureListener { callback(null) }
                    }
                }.addOnFailureListener { callback(null) }
        }
    }
}
