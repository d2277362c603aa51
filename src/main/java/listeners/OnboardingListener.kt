/*
 * Each snapshot's data map is converted with convertToFirebaseData before it is published. An
 * error snapshot ends the call before any data is read. A null snapshot or null data map stops at
 * the elvis and publishes nothing.
 */
package listeners

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.caltabex.aiartgenerator.model.convertToFirebaseData
import com.caltabex.aiartgenerator.ui.main.MainActivity

/**
 * Real-time listener on this device's onboarding/{ANDROID_ID} document. Changes made elsewhere
 * (credits spent on another screen, +5 from a redeemed invite code) reach MainActivity through
 * MainViewModel.currentItem, whose observers store them in the preferences. Like
 * FirestoreUserCallback, only a complete document (one with a referral code) is published;
 * errors and a missing document are left to the bootstrap in getDataCredits.
 */
class OnboardingListener(private val activity: MainActivity) : EventListener<DocumentSnapshot> {
    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (error != null) {
            return
        }
        val user = value?.data?.convertToFirebaseData() ?: return
        // A document with an empty referral code is skipped. postValue hands the user from the
        // listener's thread to observers on the main thread.
        if (user.referralCode.isNotEmpty()) {
            activity.viewModel.currentItem.postValue(user)
        }
    }
}
