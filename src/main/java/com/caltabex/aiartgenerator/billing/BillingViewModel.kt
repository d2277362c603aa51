package com.caltabex.aiartgenerator.billing

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.caltabex.aiartgenerator.AiArtApplication
import com.caltabex.aiartgenerator.utils.PurchaseType
import f.f_2
import f.g_2

/**
 * Every property casts the application to AiArtApplication, so constructing this with any other
 * Application throws ClassCastException.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {
    val billingRepository = (application as AiArtApplication).billingRepository()
    val purchasesLiveData = (application as AiArtApplication).billingLifecycle().purchases
    val productDetailsLiveData = (application as AiArtApplication).billingLifecycle().productDetails
    val isPurchased: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    val purchaseHistoryLiveData = (application as AiArtApplication).billingLifecycle().purchaseHistory
    val connectionStatus = (application as AiArtApplication).billingLifecycle().connectionStatus()
    val purchaseErrorLiveData = (application as AiArtApplication).billingLifecycle().purchaseError
    val restoreStatusLiveData = (application as AiArtApplication).billingLifecycle().restoreStatus

    /**
     * Does nothing when activity is null or product details are not loaded yet; the flow is always
     * launched as SUBS.
     */
    fun launchPurchaseFlow(activity: FragmentActivity?, productId: String?) {
        if (activity == null) return
        val productDetail = productDetailsLiveData.value ?: return

        // Takes c from the first entry whose b is null or empty and whose a equals productId; with
        // no match or null h, the token is an empty string.
        val offerToken = productDetail.h?.firstOrNull {
            it.b.isNullOrEmpty() && it.a == productId  // chọn base plan
        }?.c ?: ""

        val flowParamsBuilder = f_2()
        val productDetailsParams = g_2(null)
            .apply {
                b = productDetail
                productDetail.a()?.d?.let {
                    c = it
                }
                c = offerToken
            }
            .n()

        flowParamsBuilder.a = ArrayList(listOf(productDetailsParams))
        val flowParams = flowParamsBuilder.a()

        billingRepository.launchBillingFlow(
            activity,
            flowParams,
            PurchaseType.SUBS
        )
    }

    /**
     * State is reset before the three queries so their results arrive after the reset.
     */
    fun disconnectBilling() {
        billingRepository.lifecycle.resetState()
        val lifecycle = billingRepository.lifecycle
        lifecycle.queryPurchases()
        lifecycle.queryProductDetails()
        lifecycle.queryPurchaseHistory()
    }
}
