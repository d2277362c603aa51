/*
 * Handles the result of a purchases query. When the response code is OK, it keeps only purchases
 * that include the subscription product id and acknowledges each purchase token on the lifecycle's
 * coroutine scope. If none match, it posts false to acknowledgeResult. A non-OK response posts
 * nothing and acknowledges nothing.
 */
package com.caltabex.aiartgenerator.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

import kotlinx.coroutines.launch

class BillingPurchaseListener(
    private val billingClientLifecycle: BillingClientLifecycle
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        if (billingResult.responseCode == BillingResponseCode.OK) {

            val subscriptions = listOf("com.caltabex.aiartgenerator.pros")
            // Handle the purchase
            billingClientLifecycle.coroutineScope.launch {
                // A purchase counts if any of its products is in the list, so a purchase bundling
                // several products is acknowledged once, not once per product.
                val listProductsSubscription =
                    purchasesList.filter { it -> subscriptions.any { value -> it.products.contains(value) } }

                // if no purchase found
                if (listProductsSubscription.isEmpty()) {
                    billingClientLifecycle.acknowledgeResult.postValue(false)
                    return@launch
                }
                listProductsSubscription.forEach {
                    billingClientLifecycle.acknowledgePurchase(it.purchaseToken)
                }
            }
        }
    }
}
