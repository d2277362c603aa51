// Stand-in for Play Billing's Kotlin ConsumeResult (billing-ktx; see BillingClient.java): the
// outcome of consuming a purchase.
package com.android.billingclient.api

data class ConsumeResult(
    val billingResult: BillingResult,
    val purchaseToken: String?,
)
