package com.caltabex.aiartgenerator.billing

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.consumePurchase
import com.google.android.gms.internal.play_billing.zzbt
import com.google.android.gms.internal.play_billing.zzie
import com.caltabex.aiartgenerator.AiArtApplication
import com.caltabex.aiartgenerator.utils.PurchaseType
import g0.d_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import l.a_2
import l.b_2
import l.c
import l.e
import l.e0_2
import l.g_2
import l.h
import l.i_2
import l.n_2
import l.o
import l.p_2
import l.q_2
import l.t_2
import l.u_2

class BillingClientLifecycle(
    val application: AiArtApplication,
) : DefaultLifecycleObserver, p_2, e {

    private var billingClient: c? = null
    /**
     * SupervisorJob keeps one failing purchase coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val prosSubsLiveData by lazy {
        MutableLiveData<n_2>()
    }
    private val proUpgradeResult by lazy {
        MutableLiveData<Boolean>()
    }
    private val unlockAllResult by lazy { MutableLiveData<Boolean>() }
    private val acknowledgeResult by lazy {
        MutableLiveData<Boolean>()
    }
    val consumeResult by lazy {
        MutableLiveData<Boolean>()
    }
    private val subsPurchasesLiveData by lazy {
        MutableLiveData<Purchase>()
    }
    private val lifetimePurchasesLiveData by lazy {
        MutableLiveData<Purchase>()
    }
    private val creditsPurchasesLiveData by lazy {
        MutableLiveData<n_2>()
    }
    private val productDetailsLiveData by lazy {
        MutableLiveData<n_2>()
    }

    private var purchaseType = PurchaseType.NONE

    private fun initializeBillingClient() {
        // The client is built once and reused by every later call.
        if (billingClient == null) {
            val context = application
            val builder = b_2(context)
            builder.c = this
            builder.a = g_2(1)
            if (context == null) {
                throw IllegalArgumentException("Please provide a valid Context.")
            }
            if (builder.c == null) {
                throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
            }
            if (builder.a == null) {
                throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
            }
            val pendingPurchasesParams = builder.a
            val listener = builder.c
            billingClient = if (listener != null) {
                if (builder.a()) e0_2(pendingPurchasesParams, context, listener, builder)
                else c(pendingPurchasesParams, context, listener, builder)
            } else {
                if (builder.a()) e0_2(pendingPurchasesParams, context, builder)
                else c(pendingPurchasesParams, context, builder)
            }
        }

        if (billingClient?.s() != true)
            billingClient?.f(this)
    }

    /**
     * The follow-up queries run only when the result code is 0; any other code leaves product
     * details and purchases unqueried.
     */
    override fun b(billingResult: h) {
        if (billingResult.a == 0) {
            querySubscriptionProductDetails()

            val params = q_2()
            params.a(creditsProductIds.map { productId ->
                g1.n_2().apply {
                    a = productId
                    b = "inapp"
                }.a()
            })

            val client = billingClient
            if (client != null) {
                if (params.a == null) {
                    throw IllegalArgumentException("Product list must be set to a non empty list.")
                }
                client.e(q_2(params), this)
            }
            querySubscriptionPurchases()
            queryOneTimeProductPurchases()
            retryBillingConnection(1)
        }
    }

    private fun retryBillingConnection(attempt: Int) {
        val client = billingClient
        if (client != null) {
            val listener = androidx.media3.common.n_2(this, attempt, 4)
            // Reports a missing result when the request could not be scheduled.
            if (c.h(u_2(client, listener), 30000L, d_2(client, 6, listener, false), client.v(), client.g()) == null) {
                val billingResult = client.y()
                client.D(13, zzie.MISSING_RESULT_FROM_EXECUTE_ASYNC, billingResult)
                listener.a(billingResult)
            }
        }
    }

    // Nothing is done when the billing service disconnects.
    override fun a() {
    }

    /**
     * Only code 0 posts details, and an empty list posts nothing. Codes 4, -2, 8 and 1 are logged
     * as warnings and all others as errors, with nothing posted in either case.
     */
    override fun g(billingResult: h, productDetailsResult: a0.b_2) {
        @Suppress("UNCHECKED_CAST")
        val list = productDetailsResult.b as List<n_2>
        val responseCode = billingResult.a
        val debugMessage = billingResult.c
        when (responseCode) {
            0 -> {
                if (list.isEmpty()) {
                    Log.e(
                        "BillingLifecycle",
                        "processProductDetails: Expected ${subsProductIds.size}, Found null ProductDetails."
                                + " Check to see if the products you requested are correctly published in the Google Play Console."
                    )
                    postProductDetails(emptyList())
                } else
                    postProductDetails(list)
            }
            4,
            -2,
            8,
            1 -> {
                Log.w(
                    "BillingLifecycle", "onProductDetailsResponse - Unexpected error: $responseCode $debugMessage"
                )
            }
            else -> {
                Log.e("BillingLifecycle", "onProductDetailsResponse: $responseCode $debugMessage")
            }
        }
    }

    override fun h(
        billingResult: h, list: List<Purchase>?,
    ) {
        Log.d("BillingLifecycle", "onPurchasesUpdated: $list ~ billingResult: $billingResult")
        val responseCode = billingResult.a

        when (responseCode) {
            0 -> {
                if (list == null) {
                    return
                }

                // Acknowledgements run on the background scope while processPurchases starts its
                // own coroutine, so the order between acknowledging and consuming is not fixed.
                scope.launch {
                    list.forEach { purchase ->
                        val json = purchase.c
                        // A purchase whose JSON lacks "acknowledged" counts as already
                        // acknowledged, so only an explicit false starts an acknowledgement.
                        if (!json.optBoolean("acknowledged", true)) {
                            acknowledgePurchase(json.optString("token", json.optString("purchaseToken")))
                        }
                    }
                }

                processPurchases(list)
            }

            else -> {
                Log.i("BillingLifecycle", "onPurchasesUpdated: $responseCode")
                // A failed update clears only a pending PRO or UNLOCK_ALL purchase by posting
                // false; other purchase types get no result.
                when (purchaseType) {
                    PurchaseType.PRO -> proUpgradeResult.postValue(false)
                    PurchaseType.UNLOCK_ALL -> unlockAllResult.postValue(false)
                    else -> Unit
                }
            }
        }
    }

    private suspend fun handlePurchase(purchase: Purchase) {
        val pref = purchase.c

        // The token is read from "token", falling back to "purchaseToken" when that key is absent.
        val purchaseToken = pref.optString("token", pref.optString("purchaseToken"))

        requireNotNull(purchaseToken) { "Purchase token must be set" }
        val params = a_2(1).apply {
            b = purchaseToken
        }

        // The consume call suspends on the IO dispatcher rather than the default one.
        val result: i_2? = withContext(Dispatchers.IO) {
            billingClient?.consumePurchase(params)
        }

        // consumeResult gets true only for result code 0; a missing client or missing result posts
        // false.
        result?.a
            ?.let { consumeResult.postValue(it.a == 0) }
            ?: consumeResult.postValue(false)
    }

    private suspend fun acknowledgePurchase(purchaseToken: String?) {
        requireNotNull(purchaseToken) { "Purchase token must be set" }
        val params = a_2(0).apply {
            b = purchaseToken
        }

        val billingResult = billingClient?.let { client ->
            val deferred = CompletableDeferred<h>()
            val listener = l.d_2()
            listener.a = deferred
            client.a(params, listener)
            deferred.await()
        }

        // acknowledgeResult gets true only for result code 0; with no client it posts false.
        billingResult
            ?.let { acknowledgeResult.postValue(it.a == 0) }
            ?: acknowledgeResult.postValue(false)
    }

    private fun processPurchases(list: List<Purchase>?) {
        if (list != null) {
            scope.launch {
                // Only credits pack purchases are consumed, so they can be bought again;
                // subscription and lifetime purchases are left as they are.
                list.forEach { purchase ->
                    if (purchase.c.optString("productId") in creditsProductIds)
                        handlePurchase(purchase)
                }
            }

            list.forEach { purchase ->
                val isAcknowledged = purchase.c.optBoolean("acknowledged", true)
            }
        }
    }

    /**
     * Only the "subs" id "com.caltabex.aiartgenerator.pros" and the "inapp" id
     * "com.caltabex.aiartgenerator.creditspack" are posted; every other product is dropped.
     * Each match replaces the earlier value.
     */
    fun postProductDetails(list: List<n_2>) {
        list.forEach { productDetail: n_2 ->
            val productDetailType = productDetail.d
            val productDetailId = productDetail.c

            when (productDetailType) {
                "subs" -> {
                    if (productDetailId == "com.caltabex.aiartgenerator.pros")
                        prosSubsLiveData.postValue(productDetail)
                }

                "inapp" -> {
                    if (productDetailId == "com.caltabex.aiartgenerator.creditspack")
                        creditsPurchasesLiveData.postValue(productDetail)
                }
            }
        }
    }

    private fun querySubscriptionPurchases() {
        if (billingClient?.s() == false) {
            Log.e("BillingLifecycle", "querySubscriptionPurchases: BillingClient is not ready")
            billingClient?.f(this)
        }

        val client = billingClient
        if (client != null) {
            // Subscription results go through the purchase-update handler, which acknowledges and
            // then processes them; any non-zero result code is dropped without a log.
            val listener = o { billingResult, purchases ->
                if (billingResult.a == 0)
                    this@BillingClientLifecycle.h(billingResult, purchases)
            }
            // Reports a missing result when the query could not be scheduled.
            if (c.h(t_2(client, listener, "subs", 3), 30000L, d_2(client, 9, listener, false), client.v(), client.g()) == null) {
                val billingResult = client.y()
                client.D(9, zzie.MISSING_RESULT_FROM_EXECUTE_ASYNC, billingResult)
                listener.a(billingResult, zzbt.zzk())
            }
        }
    }

    private fun queryOneTimeProductPurchases() {
        if (billingClient?.s() == false) {
            Log.e("BillingLifecycle", "queryOneTimeProductPurchases: BillingClient is not ready")
            billingClient?.f(this)
        }

        val client = billingClient
        if (client != null) {
            // One-time purchases skip the acknowledgement step and go straight to
            // processPurchases, where only credits packs are consumed; non-zero result codes are
            // dropped.
            val listener = o { billingResult, purchases ->
                if (billingResult.a == 0)
                    processPurchases(purchases)
            }
            // Reports a missing result when the query could not be scheduled.
            if (c.h(t_2(client, listener, "inapp", 3), 30000L, d_2(client, 9, listener, false), client.v(), client.g()) == null) {
                val billingResult = client.y()
                client.D(9, zzie.MISSING_RESULT_FROM_EXECUTE_ASYNC, billingResult)
                listener.a(billingResult, zzbt.zzk())
            }
        }
    }

    private fun querySubscriptionProductDetails() {
        val params = q_2()
        params.a(subsProductIds.map { productId ->
            g1.n_2().apply {
                a = productId
                b = "subs"
            }.a()
        })

        val client = billingClient
        if (client != null) {
            if (params.a == null) {
                throw IllegalArgumentException("Product list must be set to a non empty list.")
            }
            client.e(q_2(params), this)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        initializeBillingClient()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (billingClient?.s() == true)
            billingClient?.c()
    }

    companion object {
        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null

        val subsProductIds = listOf("com.caltabex.aiartgenerator.pros")
        val lifetimeProductIds = listOf(
            "com.caltabex.aiartgenerator.pro",
            "com.caltabex.aiartgenerator.unlockall"
        )
        val creditsProductIds = listOf("com.caltabex.aiartgenerator.creditspack")

        fun getInstance(app: AiArtApplication): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(app).also {
                    INSTANCE = it
                }
            }
    }
}
