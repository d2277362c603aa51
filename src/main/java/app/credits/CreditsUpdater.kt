/*
 * Writes a device's credits and refill count to its document in the Firestore "onboarding"
 * collection, which is keyed by device ID.
 */
package app.credits

import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.model.hasMap

class CreditsUpdater : ViewModel() {

    /**
     * Returns at once, because the update completes asynchronously and its listeners do nothing.
     */
    fun saveCredits(credits: Int, refillCount: Int, timeRefill: Long, deviceId: String) {
        val db = Firebase.firestore
        val data = FirebaseData(deviceId, credits, timeRefill, refillCount)

        // The refill count goes too: the document's snapshot sets the device's count back to it.
        db.collection("onboarding").document(deviceId).update(hasMap(credits = credits, refillCount = refillCount))
            .addOnSuccessListener { }
            .addOnFailureListener { }
    }
}
