/*
 * One Function1 serves two flows, chosen by which constructor built it. Kind 0 holds a
 * ProcessFragment, GenerateData, Bitmap and token string, and starts image-to-image generation
 * when invoked with true. Kind 1 holds an EnterInviteCodeViewModel, Firestore, the caller's uid
 * and the entered code, and checks the inviter user it is invoked with. The fields are untyped and
 * are cast back in invoke according to kind, so each constructor and its branch must agree on what
 * every slot holds. In kind 1, a usable inviter leads to a Firestore query whose success goes
 * through ListenerAdapter kind 4 and whose failure goes through kind 5.
 */
package app.generate

import android.graphics.Bitmap

import com.google.firebase.firestore.FirebaseFirestore
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.process.ProcessFragment
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.CreditUpdateCallback
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeViewModel

class InviteCodeCallback : Function1<Any?, Unit> {

    constructor(
        owner: ProcessFragment,
        arg1: GenerateData,
        arg2: Bitmap,
        arg3: String,
    ) {
        this.kind = 0
        this.owner = owner
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    constructor(
        owner: EnterInviteCodeViewModel,
        rawCodeSnapshot: String,
        firestore: FirebaseFirestore,
        myUid: String,
    ) {
        this.kind = 1
        this.owner = owner
        this.arg1 = firestore
        this.arg2 = myUid
        this.arg3 = rawCodeSnapshot
    }

    override fun invoke(p1: Any?) {
        when (kind) {

            /* ================= GENERATE FLOW ================= */
            0 -> {
                val owner = owner as ProcessFragment
                val data = arg1 as GenerateData
                val bitmap = arg2 as Bitmap


                // The argument must be a non-null Boolean. False leaves generation unstarted and
                // does nothing else.
                val isAllowed = p1 as Boolean
                if (isAllowed) {
                    owner.requestImageToImage(
                        data,
                        bitmap,
                        arg3
                    )
                }
            }

            /* ================= INVITE CODE FLOW ================= */
            else -> {
                val viewModel = owner as EnterInviteCodeViewModel
                val firestore = arg1 as FirebaseFirestore
                val myUid = arg2 as String
                val rawCodeSnapshot = arg3

                val inviterUser = p1 as FirebaseData?

                if (inviterUser == null) {
                    viewModel.inviteResult().postValue(null)
                    return
                }

                // When the looked-up user's referralCode equals the entered code, a null result is
                // posted and no query runs.
                if (inviterUser.referralCode == rawCodeSnapshot) {
                    viewModel.inviteResult().postValue(null)
                    return
                }

                // Finds onboarding documents whose referralCode equals the entered code. The
                // snapshot, which may be empty, reaches CreditUpdateCallback through
                // ListenerAdapter kind 4, and a failure posts a null invite result through kind 5.
                firestore.collection("onboarding")
                    .whereEqualTo("referralCode", rawCodeSnapshot)
                    .get()
                    .addOnSuccessListener(
                        ListenerAdapter(
                            CreditUpdateCallback(
                                viewModel,
                                inviterUser,
                                firestore,
                                myUid,
                                rawCodeSnapshot,
                            ),
                            4
                        )
                    )
                    .addOnFailureListener(ListenerAdapter(viewModel, 5))
            }
        }
    }
    /**
     * 0 selects the generate flow; any other value takes the invite-code branch.
     */
    private val kind: Int
    private val owner: Any?
    private val arg1: Any?
    private val arg2: Any?
    private val arg3: String
}
