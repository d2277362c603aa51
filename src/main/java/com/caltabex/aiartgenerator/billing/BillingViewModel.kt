package com.caltabex.aiartgenerator.billing

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.caltabex.aiartgenerator.AiArtApplication
import com.android.billingclient.api.BillingFlowParams
import com.caltabex.aiartgenerator.utils.PurchaseType

/**
 * Every property casts the application to AiArtApplication, so constructing this with any other
 * Application throws ClassCastException.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {
    val billingRepository = (application as AiArtApplication).billingRepository
    /** true while a subscription is active. */
    val purchases = (application as AiArtApplication).billingLifecycle.acknowledgeResult
    /** true when a lifetime product is owned. */
    val productDetails = (application as AiArtApplication).billingLifecycle.productDetailsLiveData
    val isPurchased: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }

    /**
     * Does nothing when activity is null or product details are not loaded yet; the flow is always
     * launched as SUBS.
     */
    fun launchPurchaseFlow(activity: FragmentActivity?, productId: String?) {
        if (activity == null) return
        val productDetail = billingRepository.billingManager.prosSubsLiveData.value ?: return

        // Takes the offer token of the first offer whose offerId is null or empty and whose base
        // plan equals productId; with no match, the token is an empty string.
        val offerToken = productDetail.subscriptionOfferDetails?.firstOrNull {
            it.offerId.isNullOrEmpty() && it.basePlanId == productId  // chọn base plan
        }?.offerToken ?: ""

        val flowParamsBuilder = BillingFlowParams.newBuilder()
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .apply {
                setProductDetails(productDetail)
                setOfferToken(offerToken)
            }
            .build()

        flowParamsBuilder.setProductDetailsParamsList(ArrayList(listOf(productDetailsParams)))
        val flowParams = flowParamsBuilder.build()

        billingRepository.launchBillingFlow(
            activity,
            flowParams,
            PurchaseType.SUBS
        )
    }

    /** Connects billing and refreshes the state that [purchases] and [productDetails] carry. */
    fun initBilling(context: Context) {
        disconnectBilling()
    }

    /**
     * The connection is reset before the three queries so their results arrive after the reset.
     */
    fun disconnectBilling() {
        billingRepository.billingManager.endBillingConnection()
        val lifecycle = billingRepository.billingManager
        lifecycle.queryPurchases()
        lifecycle.querySubscriptionProductDetails()
        lifecycle.queryOneTimeProductPurchases()
    }
}
