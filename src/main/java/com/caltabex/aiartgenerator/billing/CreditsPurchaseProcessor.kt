/*
 * Passes each purchase that includes the credits pack product id to handlePurchase, in list order;
 * all other purchases are ignored.
 */
package com.caltabex.aiartgenerator.billing

import com.android.billingclient.api.Purchase

class CreditsPurchaseProcessor(
    private val purchases: MutableList<Purchase>,
    private val billingClientLifecycle: BillingClientLifecycle
) {
    suspend fun run() {
        val listProductsSubscription =
            purchases.filter { it.products.contains("com.caltabex.aiartgenerator.creditspack") }
        listProductsSubscription.forEach {
            billingClientLifecycle.handlePurchase(it)
        }

    }
}
