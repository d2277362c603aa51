/*
 * Turns the callback-based consumeAsync into a suspend call. run returns null when the lifecycle
 * has no billing client. Otherwise it suspends until the callback completes the deferred with the
 * billing result and purchase token.
 */
package com.caltabex.aiartgenerator.billing

import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult

import kotlinx.coroutines.CompletableDeferred

class ConsumeResultBlock(
    private val billingClientLifecycle: BillingClientLifecycle,
    private val consume: ConsumeParams
) {
    suspend fun run(): ConsumeResult? {
        val billingClient = billingClientLifecycle.billingClient ?: return null
        val deferred = CompletableDeferred<ConsumeResult>()
        billingClient.consumeAsync(consume) { billingResult, outToken -> // Give callback to resolve and return a value
            deferred.complete(ConsumeResult(billingResult, outToken))
        }
        // If the callback never fires, this await stays suspended until the calling coroutine is
        // cancelled.
        return deferred.await()
    }
}
