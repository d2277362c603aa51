package app.billing

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.caltabex.aiartgenerator.AiArtApplication
import com.caltabex.aiartgenerator.utils.PurchaseType

class SubscriptionViewModel(
    application: Application
) : AndroidViewModel(application) {
    val billingLauncher: BillingFlowLauncher = (application as AiArtApplication).billingRepository
    val purchasesLiveData: MutableLiveData<*> = (application as AiArtApplication).billingLifecycle.creditsPurchasesLiveData
    val subscriptionsLiveData: MutableLiveData<*>
            = (application as AiArtApplication).billingLifecycle.prosSubsLiveData
    /**
     * Created on first access and not taken from billingLifecycle, unlike the other fields.
     */
    val productDetailsLazy: Lazy<MutableLiveData<Any?>> = lazy { MutableLiveData<Any?>() }
    val pendingPurchaseLiveData: MutableLiveData<*> = (application as AiArtApplication).billingLifecycle.productDetailsLiveData
    val statusLiveData: MutableLiveData<*> = (application as AiArtApplication).billingLifecycle.acknowledgeResult
    val errorLiveData: MutableLiveData<*> = (application as AiArtApplication).billingLifecycle.consumeResult
    val loadingLiveData: MutableLiveData<*> = (application as AiArtApplication).billingLifecycle.proUpgradeResult

    /**
     * Launch billing for a subscription product.
     * @param activity The activity to launch the purchase flow from.
     * @param basePlanId The base plan ID of the subscription to purchase.
     */
    fun purchaseSubscription(activity: FragmentActivity?, basePlanId: String) {
        // Without an activity, nothing is launched.
        if (activity == null) {
            return
        }
        // No launch happens until subscription details have loaded.
        val details = subscriptionsLiveData.value as ProductDetails? ?: return
        // Base plan offer (without an offer id) matching the requested base plan
        val offerToken:String = details.subscriptionOfferDetails?.firstOrNull {
            // Picks the base-plan entry itself, one with a null or empty offerId, rather than a
            // promotional offer on that plan.
            it.offerId.isNullOrEmpty() && it.basePlanId == basePlanId
        }?.offerToken ?: ""
        // Start building the BillingFlowParams
        val paramsBuilder = BillingFlowParams.newBuilder()
        val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
        builder.setOfferToken(offerToken)
        val productDetailsParamsList = listOf(builder.build())

        // The flow carries exactly one product: these subscription details with the chosen token.
        paramsBuilder.setProductDetailsParamsList(productDetailsParamsList)
        val billingParams = paramsBuilder.build()

        // Tags the launch as SUBS so billingManager records it as a subscription purchase.
        billingLauncher.launchBillingFlow(activity, billingParams, PurchaseType.SUBS)
    }

    /**
     * Launch billing for the credits pack (one-time, consumed once bought: +10 credits).
     * Nothing is launched until its details have loaded; the result tells whether it was.
     */
    fun purchaseCredits(activity: FragmentActivity?): Boolean {
        if (activity == null) return false
        val details = purchasesLiveData.value as ProductDetails? ?: return false
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details).build()
        val billingParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams)).build()
        billingLauncher.launchBillingFlow(activity, billingParams, PurchaseType.CREDITS)
        return true
    }

    /**
     * Ends the connection first, then re-runs the one-time, purchase and subscription-detail
     * queries in that order.
     */
    fun endBillingConnection(){
        val billingManager = billingLauncher.billingManager
        billingManager.endBillingConnection()
        billingManager.queryOneTimeProductPurchases()
        billingManager.queryPurchases()
        billingManager.querySubscriptionProductDetails()
    }
}
