package app.generate

import android.view.View

import com.android.billingclient.api.Purchase
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.caltabex.aiartgenerator.billing.BillingClientLifecycle
import com.caltabex.aiartgenerator.ui.dialog.refine.RefineDialog
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import com.caltabex.feedbackpopup.ConfirmRatePopup
import app.ui.lifecycle.KeyboardStateCallback
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.CreditUpdateCallback
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.InviteCodeUserDataAction
import app.util2.ResultCombiner
import invitecode.EnterInviteCodeViewModel
import androidid.AndroidIdViewModel
import listeners.TaskCompleteListener
import purchases.PurchaseResult
import purchases.PurchasesListener

// kind selects which wrapped target receives the callback
class ListenerAdapter : OnSuccessListener<Any?>, OnFailureListener,
    OnCompleteListener<Any?>, PurchasesListener, KeyboardStateCallback {

    /**
     * kind must match the type of listener passed in, because each branch casts target to the type
     * that kind expects.
     */
    constructor(listener: Any, kind: Int) {
        this.target = listener
        this.kind = kind
    }

    override fun onSuccess(p1: Any?) {
        when (kind) {
            0 -> (target as Function1<Any?, Any?>).invoke(p1)
            1 -> (target as androidx.room.c).invoke(p1)
            3 -> (target as androidx.room.g_2).invoke(p1)
            // Kind 4 continues the invite-code flow with the referral query's snapshot.
            4 -> (target as CreditUpdateCallback).invoke(
                p1
            )

            6 -> (target as ResultCombiner).invoke(p1)
            8 -> (target as InviteCodeUserDataAction).invoke(
                p1
            )

            else -> (target as androidx.room.c).invoke(p1)
        }
    }

    /**
     * On failure, kind 2 posts ERROR to GenerateViewModel.cacheHolder, 5 posts a null invite
     * result, and 7 passes null on. Every other kind expects an AndroidIdViewModel.
     */
    override fun onFailure(e: Exception) {
        when (kind) {
            2 -> {
                val viewModel = target as GenerateViewModel
                val errorStatus = viewModel.cacheHolder
                errorStatus.postValue(StatusAndroidId.ERROR)
            }

            5 -> {
                val viewModel = target as EnterInviteCodeViewModel
                val resultLiveData = viewModel.inviteResult()
                resultLiveData.postValue(null)
            }

            7 -> {
                val dispatcher = target as androidx.room.c
                dispatcher.invoke(null)
            }

            else -> {
                val viewModel = target as AndroidIdViewModel
                val statusLiveData = viewModel.statusAndroidId
                statusLiveData.postValue(StatusAndroidId.ERROR)
            }
        }
    }

    /**
     * kind is not read here: the target is always treated as a ConfirmRatePopup, and a failed task
     * does nothing.
     */
    override fun onComplete(task: Task<Any?>) {
        val popup = target as ConfirmRatePopup

        if (task.isSuccessful) {
            // Launch review flow
            val activity = popup.activity
            if (activity != null) {
                val flow = popup.reviewManager?.launchReviewFlow(activity, task.result as ReviewInfo)
                flow?.addOnCompleteListener(TaskCompleteListener(11))
            }
        }
    }

    override fun onPurchasesResult(
        billingResult: PurchaseResult,
        purchasesList: List<Purchase>
    ) {
        val subscriptionData = target as BillingClientLifecycle
        // A responseCode of 0 is the billing OK code. Any other code posts nothing and processes
        // no purchases.
        if (billingResult.responseCode == 0) {
            // This is true if any purchase matches either of the two product ids.
            val hasSubscription = purchasesList.any { purchase ->
                kotlin.collections.a_2.u(purchase.a()) == "com.caltabex.aiartgenerator.pro" ||
                    kotlin.collections.a_2.u(purchase.a()) == "com.caltabex.aiartgenerator.unlockall"
            }
            subscriptionData.productDetailsLiveData.postValue(hasSubscription)
            subscriptionData.processPurchases(purchasesList)
        }
    }

    override fun onVisibilityChanged(p1: Boolean) {
        val dialog = target as RefineDialog
        val editIcon = dialog.binding.editIcon

        // The edit icon is visible only while p1 is true.
        if (p1) {
            editIcon.visibility = View.VISIBLE
        } else {
            editIcon.visibility = View.GONE
        }
    }

    private val target: Any
    private val kind: Int
}
