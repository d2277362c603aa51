/*
 * Connects a subscription screen to a billing manager, publishing billing results through
 * LiveData. The view model passes itself as listener when it creates the manager, so purchase and
 * product-detail callbacks arrive here. Subscription product details are posted to productSubs,
 * and the screen can hand them back to launchPurchaseFlow, which builds the flow parameters for
 * one base plan. Updated purchases of the pros product are acknowledged, and the outcome is posted
 * to isPurchases. The billing connection ends when the view model is cleared.
 */
package com.caltabex.aiartgenerator.ui.subscribe

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import billing.BillingFlowParamsBuilder
import billing.BillingManager
import billing.BillingResult
import billing.ConsumeParamsBuilder
import billing.ProductDetails
import billing.ProductDetailsParams
import billing.ProductDetailsParamsBuilder
import billing.ProductDetailsResponseListener
import billing.PurchasesUpdatedListener
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.play_billing.zzm

class SubscribeViewModel(application: Application) : AndroidViewModel(application), PurchasesUpdatedListener, ProductDetailsResponseListener {
    /**
     * Passing this makes the view model the manager's listener, so both override methods below are
     * driven by this manager.
     */
    private val billingManager = BillingManager(application, this)


    /**
     * The callbacks fill these with postValue, which is allowed from any thread, and observers
     * receive the value on the main thread.
     */
    val isPurchases by lazy {  MutableLiveData<Boolean>() }
    val isPurchasesSubs by lazy {  MutableLiveData<Boolean>() }
    val isPurchasesInApp by lazy {  MutableLiveData<Boolean>() }
    val productSubs by lazy {  MutableLiveData<ProductDetails>() }


    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Purchases are handled only when the response code is 0 and at least one purchase
        // arrived; every other case posts false.
        if(billingResult.responseCode== 0 && !purchases.isNullOrEmpty()) {
            val purchase = purchases.firstOrNull {
                // Only each purchase's first product id is compared.
                it.products.first()=="com.caltabex.aiartgenerator.pros"
            }
            // If the pros purchase is missing or already acknowledged, the method returns without
            // posting, so isPurchases keeps its earlier value.
            if(purchase != null && !purchase.isAcknowledged) {
                val purchaseToken = purchase.purchaseToken
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val params = ConsumeParamsBuilder(1)
                params.purchaseToken = purchaseToken
                billingManager.acknowledgePurchase(params) { acknowledgeResult ->
                    isPurchases.postValue(acknowledgeResult.responseCode == 0)
                }
            }
            return
        }
        isPurchases.postValue(false)
    }
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: ArrayList<ProductDetails>
    ) {
        if(billingResult.responseCode==0) {
            // Only the first product is examined, and it is published only when its type is
            // "subs".
            val productsDetailsList = productDetailsList.firstOrNull()
            if (productsDetailsList?.productType == "subs") {
                productSubs.postValue(productsDetailsList)
            }
        }
    }
    override fun onCleared() {
        billingManager.endConnection()
    }

    companion object {
        @JvmStatic
        fun launchPurchaseFlow(model: SubscribeViewModel, activity: FragmentActivity, productDetails: ProductDetails?, offerId: String?) {
            // A null productDetails makes this a no-op.
            productDetails?.let { productDetail ->
                // Token of the plain base plan offer (without an offer id) for the requested plan
                val offerToken = productDetail.subscriptionOfferDetails?.firstOrNull {
                    // Selects the base plan itself, meaning the offer with no offer id whose
                    // basePlanId equals the offerId argument.
                    it.offerId.isNullOrEmpty() && it.basePlanId==offerId
                }?.offerToken ?: ""
                val billingFlowParamsBuilder = BillingFlowParamsBuilder()
                val productDetailsParams = ProductDetailsParamsBuilder(0, 0).run {
                    this.productDetails = productDetail
                    if (productDetail.oneTimePurchaseOfferDetails != null) {
                        this.offerToken = productDetail.oneTimePurchaseOfferDetails!!.offerToken
                    }
                    this.offerToken = offerToken
                    zzm.zzc(this.productDetails, "ProductDetails is required for constructing ProductDetailsParams.")
                    zzm.zzc(this.offerToken, "offerToken is required for constructing ProductDetailsParams.")
                    ProductDetailsParams(this)
                }
                billingFlowParamsBuilder.productDetailsParamsList = ArrayList(listOf(productDetailsParams))
                model.billingManager.let {
                    // If the manager is not ready, no flow is launched and nothing is reported.
                    if(it.isReady()) {
                        it.launchBillingFlow(activity, billingFlowParamsBuilder.build())
                    }
                }
            }
        }
    }
}
