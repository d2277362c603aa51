/*
 * Adapts Play services task listeners, a billing purchase-query listener and a keyboard visibility
 * callback onto one class that holds an untyped target. onSuccess and onFailure switch on kind to
 * cast the target and forward the value. onComplete, onQueryPurchasesResponse and
 * onVisibilityChanged ignore kind and each cast the target to one fixed type. A constructor's kind
 * must therefore match both the target's type and the listener role it is registered for, or the
 * cast fails when the callback arrives. InviteCodeCallback pairs kinds 4 and 5 on one Firestore
 * query, and ResultImageTarget uses kind 0 for an App Check token.
 */
package app.generate

import android.view.View

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.firebase.firestore.QuerySnapshot
import com.caltabex.aiartgenerator.billing.BillingClientLifecycle
import com.caltabex.aiartgenerator.ui.dialog.refine.RefineDialog
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import com.caltabex.feedbackpopup.ConfirmRatePopup
import app.ui.lifecycle.KeyboardStateCallback
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.CreditUpdateCallback
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.InviteCodeUserDataAction
import app.util2.ResultCombiner
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeViewModel

// kind selects which wrapped target receives the callback
class ListenerAdapter : OnSuccessListener<Any?>, OnFailureListener,
    OnCompleteListener<Any?>, PurchasesResponseListener, KeyboardStateCallback {

    constructor(listener: Any, kind: Int) {
        this.target = listener
        this.kind = kind
    }

    /**
     * Kinds 0 and 3 both call a plain function with the result. Kind 1 and every kind not listed
     * here go to a TargetCallback.
     */
    override fun onSuccess(p1: Any?) {
        when (kind) {
            0 -> (target as Function1<Any?, Any?>).invoke(p1)
            1 -> (target as androidx.room.TargetCallback).invoke(p1)
            3 -> (target as Function1<Any?, Any?>).invoke(p1)
            // The Firestore success value is cast to a nullable QuerySnapshot before
            // CreditUpdateCallback receives it.
            4 -> (target as CreditUpdateCallback).invoke(
                p1 as QuerySnapshot?
            )

            // Kind 6 forwards the raw value unchanged to a ResultCombiner.
            6 -> (target as ResultCombiner).invoke(p1)
            8 -> (target as InviteCodeUserDataAction).invoke(
                p1
            )

            else -> (target as androidx.room.TargetCallback).invoke(p1)
        }
    }

    /**
     * On failure, kind 2 posts ERROR to GenerateViewModel.cacheHolder, 5 posts a null invite
     * result, and 7 passes null on. Every other kind hands null to its function.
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
                val dispatcher = target as androidx.room.TargetCallback
                dispatcher.invoke(null)
            }

            else -> {
                // A failed device lookup: the waiting function gets null.
                (target as Function1<Any?, Any?>).invoke(null)
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val popup = target as ConfirmRatePopup

        // A failed review-info request shows nothing and reports nothing.
        if (task.isSuccessful) {
            // Launch review flow
            val activity = popup.activity
            if (activity != null) {
                // The flow's end says nothing about a review, so nothing waits for it.
                popup.reviewManager?.launchReviewFlow(activity, task.result as ReviewInfo)
            }
        }
    }

    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchasesList: MutableList<Purchase>
    ) {
        val subscriptionData = target as BillingClientLifecycle
        // Any other response code leaves both the LiveData and purchase processing untouched.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Only the first product of each purchase is checked. The result is true when any
            // purchase's first product is one of the two product IDs below; for example, a single
            // purchase of the first ID posts true.
            val hasSubscription = purchasesList.any { purchase ->
                purchase.products.first() == "com.caltabex.aiartgenerator.pro" ||
                    purchase.products.first() == "com.caltabex.aiartgenerator.unlockall"
            }
            // The flag is posted before processPurchases runs on the same list.
            subscriptionData.productDetailsLiveData.postValue(hasSubscription)
            subscriptionData.processPurchases(purchasesList)
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        val dialog = target as RefineDialog
        val editIcon = dialog.binding.editIcon

        // The edit icon is visible only while isVisible is true.
        if (isVisible) {
            editIcon.visibility = View.VISIBLE
        } else {
            editIcon.visibility = View.GONE
        }
    }

    /**
     * This is cast to a different type per kind and per listener method, with no type check before
     * the cast.
     */
    private val target: Any
    private val kind: Int
}
