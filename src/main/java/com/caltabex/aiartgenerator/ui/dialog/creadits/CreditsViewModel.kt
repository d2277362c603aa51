/*
 * Connects Google Play Billing callbacks to LiveData for buying the credits pack. The view model
 * is both the purchase-update listener and the product-details listener. Details of the single
 * credits pack are kept in selectedProduct and published through productCredits. Purchases of that
 * pack are consumed through billingClient, which the caller assigns. The companion writes a user's
 * credit counts to Firestore on its own, without going through the billing flow.
 */
package com.caltabex.aiartgenerator.ui.dialog.creadits

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.model.hasMap

@Suppress("unused")
class CreditsViewModel : ViewModel(), PurchasesUpdatedListener, ProductDetailsResponseListener {

    /**
     * postValue is used because billing callbacks may arrive off the main thread; false is posted
     * when an update is not OK or carries no purchases.
     */
    val isPurchased by lazy { MutableLiveData<Boolean>() }
    val productCredits by lazy { MutableLiveData<ProductDetails>() }
    /**
     * Assigned from outside; while it is null, handlePurchase and onCleared do nothing.
     */
    var billingClient: BillingClient? = null
    var selectedProduct: ProductDetails? = null

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            // Only the first product id of each purchase is compared, and every matching purchase
            // is consumed so the pack can be bought again.
            purchases.filter { it.products.first() == "com.caltabex.aiartgenerator.creditspack" }.forEach { purchase ->
                handlePurchase(purchase)
            }
        } else {
            isPurchased.postValue(false)
        }
    }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Only the first entry is examined; an empty list yields null, and nothing is stored
            // or posted.
            val productDetails = productDetailsList?.firstOrNull()
            if (productDetails?.productType == BillingClient.ProductType.INAPP && productDetails.productId == "com.caltabex.aiartgenerator.creditspack" && productDetails.productId == "com.caltabex.aiartgenerator.creditspack") {
                selectedProduct = productDetails
                productCredits.postValue(productDetails)
            }
        }
    }

    fun handlePurchase(purchase: Purchase) {
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient?.consumeAsync(params) { billingResult, _ ->

        }
    }

    companion object {
        /**
         * set replaces the whole document keyed by uid in the "onboarding" collection, and
         * bonusCredits is widened to Long for FirebaseData; a failure is only printed.
         */
        fun updateCredits(uid: String, credits: Int, bonusCredits: Int) {
            val db = Firebase.firestore
            val user = FirebaseData(uid, credits, bonusCredits.toLong())
            db.collection("onboarding")
                .document(uid)
                .set(user.hasMap())
                .addOnSuccessListener {
                    // Success
                }.addOnFailureListener { e ->
                    e.printStackTrace()
                }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Ends the billing connection when the view model is destroyed so it is not held past the
        // screen.
        billingClient?.endConnection()
    }

}
