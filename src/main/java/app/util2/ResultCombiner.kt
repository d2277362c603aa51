/*
 * A single function type that serves as a callback in three modes, chosen by which secondary
 * constructor is used. The private constructor stores every argument in six generic slots, and
 * invoke casts them back according to mode, so the slot order in each secondary constructor must
 * match those casts. Modes 0 and 1 read and write shared BooleanRef and ObjectRef holders and push
 * a Pair into a MediatorLiveData. Mode 2 takes a Firestore snapshot and writes an update back.
 */
package app.util2

import androidx.lifecycle.MediatorLiveData
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.caltabex.aiartgenerator.model.convertToFirebaseData
import com.caltabex.aiartgenerator.model.hasMap
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.InviteCodeUserDataAction
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeViewModel
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Modes 0 and 1 pair the received value with the other source's latest value once that
 * source is ready; mode 2 adds credits to the onboarding document of the given device.
 */
class ResultCombiner private constructor(
    private val mode: Int,
    private val source: Any,
    private val key: Serializable,
    private val token: Serializable,
    private val handler: Any,
    private val sink: Any
) : (Any?) -> Unit {

    /**
     * Stores firestore as source, udid as key, code as token, viewModel as handler and callback as
     * sink.
     */
    constructor(
        firestore: FirebaseFirestore,
        udid: String,
        code: String,
        viewModel: EnterInviteCodeViewModel,
        callback: androidx.room.TargetCallback
    ) : this(2, firestore, udid, code, viewModel, callback)

    /**
     * The order matters here: secondState lands in key and firstValue in token, matching the casts
     * in invoke.
     */
    constructor(
        firstState: Ref.BooleanRef,
        firstValue: Ref.ObjectRef<*>,
        secondState: Ref.BooleanRef,
        secondValue: Ref.ObjectRef<*>,
        result: MediatorLiveData<*>,
        mode: Int
    ) : this(mode, firstState, secondState, firstValue, secondValue, result)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val firstState = source as Ref.BooleanRef
                val firstValue = token as Ref.ObjectRef<Any?>
                val secondState = key as Ref.BooleanRef
                val secondValue = handler as Ref.ObjectRef<*>
                val result = sink as MediatorLiveData<Any?>
                // The flag and value are set even for null, so a null arrival marks this side as
                // ready without emitting.
                firstState.element = true
                firstValue.element = value
                if (secondState.element && value != null) {
                    val other = secondValue.element
                    if (other != null) {
                        // The received value goes first in the Pair here; mode 1 puts it second.
                        result.value = Pair(value, other)
                        // Both flags are cleared, so the next Pair needs fresh values from both
                        // sides.
                        firstState.element = false
                        secondState.element = false
                    }
                }
            }

            1 -> {
                val firstState = source as Ref.BooleanRef
                val firstValue = token as Ref.ObjectRef<Any?>
                val secondState = key as Ref.BooleanRef
                val secondValue = handler as Ref.ObjectRef<*>
                val result = sink as MediatorLiveData<Any?>
                firstState.element = true
                firstValue.element = value
                if (secondState.element) {
                    val other = secondValue.element
                    if (other != null && value != null) {
                        result.value = Pair(other, value)
                        secondState.element = false
                        firstState.element = false
                    }
                }
            }

            else -> {
                val firestore = source as FirebaseFirestore
                val udid = key as String
                val code = token as String
                val viewModel = handler as EnterInviteCodeViewModel
                val callback = sink as androidx.room.TargetCallback
                // value must be a DocumentSnapshot; if it has no data, nothing is written and no
                // callback fires.
                val firstSnapshot = (value as DocumentSnapshot)
                    .data
                    ?.convertToFirebaseData()

                if (firstSnapshot != null) {
                    val amount = 5
                    // Adds five credits, so a document with 10 credits is updated to 15.
                    val credit = firstSnapshot.credits + amount

                    firestore.collection("onboarding")
                        .document(udid)
                        .update(hasMap(credits = credit, inviteCode = code))
                        .addOnSuccessListener(
                            InviteCodeUserDataAction(
                            viewModel,
                            udid,
                            callback
                        )
                        )
                        .addOnFailureListener {
                            // A failed update posts null; a successful one is handled by
                            // InviteCodeUserDataAction.
                            viewModel.validateCodeData.postValue(null)
                        }

                }
            }
        }
    }
}
