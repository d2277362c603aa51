/*
 * Wraps the Play Billing client as a process-wide singleton tied to a lifecycle owner. Creating
 * the owner builds and connects the client. A successful setup then starts product-details queries
 * for the subscription and the credits pack, purchase queries for subs and one-time products, and
 * a billing-config fetch for the country code. Every answer returns through the listener callbacks
 * this class implements and is published through its LiveData fields. The billingClient field is
 * the shared state: ending a connection sets it to null, so the next startConnection builds a
 * fresh client.
 */
package com.caltabex.aiartgenerator.billing

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.generate.ListenerAdapter
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.caltabex.aiartgenerator.AiArtApplication
import com.caltabex.aiartgenerator.utils.PurchaseType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * One object acts as the purchases listener, the connection listener and the product-details
 * listener for its client, so each callback below receives results no matter which query started
 * them.
 */
class BillingClientLifecycle(
    val application: AiArtApplication,
) : DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener,
    ProductDetailsResponseListener {

    /**
     * Null before the first startConnection and after endBillingConnection or onDestroy, so every
     * use goes through a null check or a safe call.
     */
    var billingClient: BillingClient? = null
    /**
     * With a SupervisorJob, one launched acknowledgement or credits job that throws does not
     * cancel the other jobs in this scope.
     */
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Each LiveData is created on first access through lazy, which is synchronized by default, so
     * a callback thread and the main thread both get the same instance.
     */
    val prosSubsLiveData by lazy {
        MutableLiveData<ProductDetails>()
    }
    val proUpgradeResult by lazy {
        MutableLiveData<Boolean>()
    }
    private val unlockAllResult by lazy { MutableLiveData<Boolean>() }
    val acknowledgeResult by lazy {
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
    val creditsPurchasesLiveData by lazy {
        MutableLiveData<ProductDetails>()
    }
    /** true when a lifetime product ("pro" or "unlockall") is owned. */
    val productDetailsLiveData by lazy {
        MutableLiveData<Boolean>()
    }
    /** The billing country code (empty when it could not be had), for the free credits by country. */
    val countryCodeLiveData by lazy {
        MutableLiveData<String>()
    }

    /**
     * Read only in the failure branch of onPurchasesUpdated, where it picks which result LiveData
     * receives false.
     */
    var purchaseType = PurchaseType.NONE

    fun startConnection() {
        if (billingClient == null) {
            val context = application
            val builder = BillingClient.newBuilder(context)
            builder.setListener(this)
            // The library requires pending purchases to be enabled before build(); here this
            // covers one-time products only.
            builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            billingClient = builder.build()
        }

        // The `!= true` test covers both a null client and one that is built but not yet
        // connected.
        if (billingClient?.isReady != true)
            billingClient?.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only code 0 counts as success; any other setup result starts none of the queries, and
        // nothing in this method tries to connect again.
        if (billingResult.responseCode == 0) {
            querySubscriptionProductDetails()

            val params = QueryProductDetailsParams.newBuilder()
            params.setProductList(creditsProductIds.map { productId ->
                QueryProductDetailsParams.Product.newBuilder().apply {
                    setProductId(productId)
                    setProductType("inapp")
                }.build()
            })

            val client = billingClient
            if (client != null) {
                // Both this credits query and the subscription query pass this object as listener,
                // so their results both arrive in onProductDetailsResponse.
                client.queryProductDetailsAsync(params.build(), this)
            }
            querySubscriptionPurchases()
            queryOneTimeProductPurchases()
            // Despite its name, this call only starts the first billing-config request, counted as
            // attempt 1.
            retryBillingConnection(1)
        }
    }

    /**
     * Asks for the billing config; its country code is posted to countryCodeLiveData. A failed
     * request is asked again, up to 3 attempts, after which an empty code is posted.
     */
    private fun retryBillingConnection(attempt: Int) {
        val client = billingClient
        if (client != null) {
            // Tracing the count: attempt 1 fails and calls attempt 2, attempt 2 fails and calls
            // attempt 3, and a failed attempt 3 posts "", so there are at most three requests.
            val listener = BillingConfigResponseListener { billingResult, billingConfig ->
                if (billingResult.responseCode == 0 && billingConfig != null)
                    countryCodeLiveData.postValue(billingConfig.countryCode)
                else if (attempt < 3)
                    retryBillingConnection(attempt + 1)
                else
                    countryCodeLiveData.postValue("")
            }
            client.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), listener)
        }
    }

    // Nothing is done when the billing service disconnects.
    override fun onBillingServiceDisconnected() {
    }

    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
        val list = productDetailsList
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            0 -> {
                // The log cites the subscription id count even when the empty answer came from the
                // credits query.
                if (list.isEmpty()) {
                    Log.e(
                        "BillingLifecycle",
                        "processProductDetails: Expected ${subsProductIds.size}, Found null ProductDetails."
                                + " Check to see if the products you requested are correctly published in the Google Play Console."
                    )
                    // An empty list posts nothing, so observers keep whatever product details they
                    // already had.
                    postProductDetails(emptyList())
                } else
                    postProductDetails(list)
            }
            // These codes only produce a warning, and the other failures only an error log;
            // neither path posts to any LiveData.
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

    override fun onPurchasesUpdated(
        billingResult: BillingResult, list: MutableList<Purchase>?,
    ) {
        Log.d("BillingLifecycle", "onPurchasesUpdated: $list ~ billingResult: $billingResult")
        val responseCode = billingResult.responseCode

        when (responseCode) {
            0 -> {
                if (list == null) {
                    return
                }

                // The acknowledgements run in a launched job that is not awaited, so
                // processPurchases below can start before they finish.
                coroutineScope.launch {
                    list.forEach { purchase ->
                        val json = JSONObject(purchase.originalJson)
                        // A purchase whose JSON lacks "acknowledged" counts as already
                        // acknowledged, so only an explicit false starts an acknowledgement.
                        // Credits packs are consumed instead (consuming acknowledges them), so
                        // their purchase does not post to acknowledgeResult, the subscription flag.
                        if (!json.optBoolean("acknowledged", true) && json.optString("productId") !in creditsProductIds) {
                            // The "token" key is tried first, falling back to "purchaseToken", the
                            // same lookup that handlePurchase uses.
                            acknowledgePurchase(json.optString("token", json.optString("purchaseToken")))
                        }
                    }
                }

                processPurchases(list)
            }

            else -> {
                // A failed update leaves earlier LiveData values untouched except for the one
                // result picked by purchaseType.
                Log.i("BillingLifecycle", "onPurchasesUpdated: $responseCode")
                // A failed update clears a pending PRO, UNLOCK_ALL or credits pack purchase by
                // posting false; a subscription gets no result.
                when (purchaseType) {
                    PurchaseType.PRO -> proUpgradeResult.postValue(false)
                    PurchaseType.UNLOCK_ALL -> unlockAllResult.postValue(false)
                    PurchaseType.CREDITS -> consumeResult.postValue(false)
                    else -> Unit
                }
            }
        }
    }

    /**
     * Consumes one purchase and reports the outcome on consumeResult: true only when the consume
     * call returns code 0.
     */
    suspend fun handlePurchase(purchase: Purchase) {
        val pref = JSONObject(purchase.originalJson)

        val purchaseToken = pref.optString("token", pref.optString("purchaseToken"))

        requireNotNull(purchaseToken) { "Purchase token must be set" }
        val params = ConsumeParams.newBuilder().apply {
            setPurchaseToken(purchaseToken)
        }.build()

        // The consume call is made on the IO dispatcher through ConsumeResultBlock, and this
        // coroutine suspends until it returns.
        val result: ConsumeResult? = withContext(Dispatchers.IO) {
            ConsumeResultBlock(this@BillingClientLifecycle, params).run()
        }

        // postValue returns Unit, so the let block is never null and the elvis branch runs only
        // when there is no result or no billingResult.
        result?.billingResult
            ?.let { consumeResult.postValue(it.responseCode == 0) }
            ?: consumeResult.postValue(false)
    }

    /**
     * Acknowledges one purchase and posts true to acknowledgeResult only for code 0; with no
     * client, false is posted.
     */
    suspend fun acknowledgePurchase(purchaseToken: String?) {
        requireNotNull(purchaseToken) { "Purchase token must be set" }
        val params = AcknowledgePurchaseParams.newBuilder().apply {
            setPurchaseToken(purchaseToken)
        }.build()

        // The CompletableDeferred turns the callback into a suspension, so await resumes only
        // after the listener completes it with the library's result.
        val billingResult = billingClient?.let { client ->
            val deferred = CompletableDeferred<BillingResult>()
            val listener = AcknowledgePurchaseResponseListener { deferred.complete(it) }
            client.acknowledgePurchase(params, listener)
            deferred.await()
        }

        billingResult
            ?.let { acknowledgeResult.postValue(it.responseCode == 0) }
            ?: acknowledgeResult.postValue(false)
    }

    /**
     * A null list is ignored; otherwise a copy of the list goes to CreditsPurchaseProcessor in its
     * own coroutine, which is not awaited.
     */
    fun processPurchases(list: List<Purchase>?) {
        if (list != null) {
            coroutineScope.launch {
                CreditsPurchaseProcessor(list.toMutableList(), this@BillingClientLifecycle).run()
            }

            list.forEach { purchase ->
                val isAcknowledged = JSONObject(purchase.originalJson).optBoolean("acknowledged", true)
            }
        }
    }

    /**
     * Only the "subs" id "com.caltabex.aiartgenerator.pros" and the "inapp" id
     * "com.caltabex.aiartgenerator.creditspack" are posted; every other product is dropped.
     * Each match replaces the earlier value.
     */
    fun postProductDetails(list: List<ProductDetails>) {
        // Subscription and credits details arrive in separate callbacks; the product type decides
        // which LiveData, if any, gets each entry.
        list.forEach { productDetail: ProductDetails ->
            val productDetailType = productDetail.productType
            val productDetailId = productDetail.productId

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

    /** Refreshes the subscription purchase state (subs purchases query). */
    fun queryPurchases() = querySubscriptionPurchases()

    /**
     * Ends the current connection and drops the client, so the queries run next start a new one
     * (a closed client cannot connect again).
     */
    fun endBillingConnection() {
        // endConnection is skipped for a client that never became ready, but the field is cleared
        // in both cases.
        if (billingClient?.isReady == true)
            billingClient?.endConnection()
        billingClient = null
    }

    private fun querySubscriptionPurchases() {
        // startConnection assigns a new client when the field is null, so the null check below
        // passes even though the connection may still be pending.
        if (billingClient?.isReady != true) {
            Log.e("BillingLifecycle", "querySubscriptionPurchases: BillingClient is not ready")
            startConnection()
        }

        val client = billingClient
        if (client != null) {
            // BillingPurchaseListener posts false to acknowledgeResult when no subscription is
            // owned and acknowledges owned ones; any non-zero result code is dropped without a log.
            val listener = BillingPurchaseListener(this)
            // Only "subs" purchases are asked for here; one-time products are handled by
            // queryOneTimeProductPurchases.
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), listener)
        }
    }

    fun queryOneTimeProductPurchases() {
        if (billingClient?.isReady != true) {
            Log.e("BillingLifecycle", "queryOneTimeProductPurchases: BillingClient is not ready")
            startConnection()
        }

        val client = billingClient
        if (client != null) {
            // One-time purchases skip the acknowledgement step: ListenerAdapter posts whether a
            // lifetime product is owned to productDetailsLiveData and goes straight to
            // processPurchases, where only credits packs are consumed; non-zero result codes are
            // dropped. (ListenerAdapter does not read its kind for purchase results.)
            val listener = ListenerAdapter(this, 9)
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), listener)
        }
    }

    /**
     * Asks for details of each id in subsProductIds as a "subs" product; nothing is sent when the
     * client is null.
     */
    fun querySubscriptionProductDetails() {
        val params = QueryProductDetailsParams.newBuilder()
        params.setProductList(subsProductIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder().apply {
                setProductId(productId)
                setProductType("subs")
            }.build()
        })

        val client = billingClient
        if (client != null) {
            client.queryProductDetailsAsync(params.build(), this)
        }
    }

    /**
     * Connecting on create keeps the client available for as long as the lifecycle owner exists.
     */
    override fun onCreate(owner: LifecycleOwner) {
        startConnection()
    }

    /** A closed client cannot connect again, so it is dropped and the next onCreate builds a new one. */
    override fun onDestroy(owner: LifecycleOwner) {
        if (billingClient?.isReady == true)
            billingClient?.endConnection()
        billingClient = null
    }

    companion object {
        @Volatile
        var instance: BillingClientLifecycle? = null

        val subsProductIds = listOf("com.caltabex.aiartgenerator.pros")
        val lifetimeProductIds = listOf(
            "com.caltabex.aiartgenerator.pro",
            "com.caltabex.aiartgenerator.unlockall"
        )
        /**
         * Ids in this list are left out of acknowledgement in onPurchasesUpdated and are the only
         * ones asked for in the "inapp" details query.
         */
        val creditsProductIds = listOf("com.caltabex.aiartgenerator.creditspack")

        fun getInstance(app: AiArtApplication): BillingClientLifecycle =
            instance ?: synchronized(this) {
                instance ?: BillingClientLifecycle(app).also {
                    instance = it
                }
            }
    }
}
