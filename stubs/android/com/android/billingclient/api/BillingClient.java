// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing). The served
// library fails at once here (no Play Store), so this plain stand-in plays the store, and answers
// unpaid: it connects, has the app's products with prices, owns nothing, and a purchase flow ends
// USER_CANCELED. Only a test's own call to setTestPurchase makes the next flow for that product
// end with a purchase, which the store then keeps until it is consumed (one-time products).
// Acknowledge and consume work on the store's purchases. Callbacks run on the main thread.
// Only the members the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class Builder {
        private final Context context;
        @Nullable private PurchasesUpdatedListener listener;
        @Nullable private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public Builder enablePendingPurchases(@NonNull PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        @NonNull
        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.oneTimeProductsEnabled) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(context, listener);
        }
    }

    // ---- the store: catalogue, purchases owned on this device, and the test hook ----

    private static final String SUBSCRIPTION_ID = "com.caltabex.aiartgenerator.pros";
    private static final String CREDITS_PACK_ID = "com.caltabex.aiartgenerator.creditspack";
    /** Purchases the store holds, by purchase token. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    @Nullable private static String testPurchaseProductId;

    /**
     * Test hook (nothing in the app calls it): the next purchase flow for this product ends with a
     * purchase instead of USER_CANCELED.
     */
    public static synchronized void setTestPurchase(@NonNull String productId) {
        testPurchaseProductId = productId;
    }

    /** Test hook: forgets every purchase and a pending setTestPurchase. */
    public static synchronized void resetForTests() {
        OWNED.clear();
        testPurchaseProductId = null;
    }

    /** The store's products: the weekly/yearly subscription and the credits pack. */
    @Nullable
    private static ProductDetails catalogue(String productId, String productType) {
        // Unlike the real client, which fetches products and prices from Google Play, this stub
        // answers from a fixed catalogue. It has two subscription offers and one credits pack. Any
        // other id, or a known id asked for under the other product type, is left out of the
        // result.
        if (SUBSCRIPTION_ID.equals(productId) && ProductType.SUBS.equals(productType)) {
            List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
            offers.add(new ProductDetails.SubscriptionOfferDetails("weekly", null,
                    "offer-token-weekly", phase(4_990_000L, "P1W")));
            offers.add(new ProductDetails.SubscriptionOfferDetails("yearly", null,
                    "offer-token-yearly", phase(39_990_000L, "P1Y")));
            return new ProductDetails(productId, productType, offers, null);
        }
        if (CREDITS_PACK_ID.equals(productId) && ProductType.INAPP.equals(productType)) {
            return new ProductDetails(productId, productType, null,
                    new ProductDetails.OneTimePurchaseOfferDetails(format(1_990_000L), 1_990_000L, "USD"));
        }
        return null;
    }

    private static ProductDetails.PricingPhases phase(long micros, String period) {
        List<ProductDetails.PricingPhase> list = new ArrayList<>();
        list.add(new ProductDetails.PricingPhase(format(micros), micros, "USD", period));
        return new ProductDetails.PricingPhases(list);
    }

    private static String format(long micros) {
        // Prices are always formatted as US dollars in the US locale, whatever the device, where
        // Google Play shows them in the buyer's own currency.
        return NumberFormat.getCurrencyInstance(Locale.US).format(micros / 1_000_000.0);
    }

    // ---- the client ----

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int state = DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = listener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void startConnection(@NonNull BillingClientStateListener listener) {
        synchronized (this) {
            if (state == CONNECTED) {
                post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
                return;
            }
            if (state == CONNECTING) {
                post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                        "Client is already in the process of connecting to billing service.")));
                return;
            }
            if (state == CLOSED) {
                post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED,
                        "Client was already closed and can't be reused. Please create another instance.")));
                return;
            }
            state = CONNECTING;
        }
        post(() -> {
            synchronized (this) {
                if (state != CONNECTING) return;
                state = CONNECTED;
            }
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        state = CLOSED;
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
                                         @NonNull ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalogue(product.productId, product.productType);
            if (details != null) found.add(details);
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params,
                                    @NonNull PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            // Purchases live only in this static in-memory map. It is shared by every client in
            // the process and lost when the process ends, unlike Google Play, which keeps
            // purchases with the user's account.
            for (Purchase purchase : OWNED.values()) {
                if (params.productType.equals(typeOf(purchase))) found.add(purchase);
            }
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** The billing country is the device's country. */
    public void getBillingConfigAsync(@NonNull GetBillingConfigParams params,
                                      @NonNull BillingConfigResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onBillingConfigResponse(disconnected(), null));
            return;
        }
        // The real client reports the country of the user's Play billing account. This stub takes
        // the country of the device's default locale instead.
        BillingConfig config = new BillingConfig(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT));
        post(() -> listener.onBillingConfigResponse(result(BillingResponseCode.OK, ""), config));
    }

    /**
     * Starts the purchase flow; its outcome reaches the PurchasesUpdatedListener: USER_CANCELED,
     * unless a test set a purchase for the product (OK with the new purchase), or the product is
     * already owned (ITEM_ALREADY_OWNED).
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        BillingResult failure = null;
        ProductDetails details = null;
        String offerToken = null;
        if (!isReady()) {
            failure = disconnected();
        } else if (params.productDetailsParamsList.isEmpty()) {
            failure = result(BillingResponseCode.DEVELOPER_ERROR, "No product details to purchase.");
        } else {
            // Only the first product in the list is looked at here, and the activity is never
            // used. No purchase screen is shown, where the real client opens Google Play's
            // purchase UI for the user.
            BillingFlowParams.ProductDetailsParams first = params.productDetailsParamsList.get(0);
            details = first.productDetails;
            offerToken = first.offerToken;
            if (ProductType.SUBS.equals(details.getProductType()) && !hasOffer(details, offerToken)) {
                failure = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid offer token: " + offerToken);
            }
        }
        if (failure != null) {
            final BillingResult error = failure;
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(error, null));
            return failure;
        }
        final String productId = details.getProductId();
        final String productType = details.getProductType();
        final BillingResult outcome;
        Purchase bought = null;
        synchronized (BillingClient.class) {
            if (ownsProduct(productId)) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            } else if (productId.equals(testPurchaseProductId)) {
                testPurchaseProductId = null;
                bought = newPurchase(productId, productType);
                OWNED.put(bought.getPurchaseToken(), bought);
                outcome = result(BillingResponseCode.OK, "");
            } else {
                // The real flow ends with whatever the user chose in the purchase screen. Here
                // every flow ends as canceled unless a test purchase was set for this product.
                outcome = result(BillingResponseCode.USER_CANCELED, "The user canceled the purchase flow.");
            }
        }
        final List<Purchase> purchases = bought == null ? null : Collections.singletonList(bought);
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
                                    @NonNull AcknowledgePurchaseResponseListener listener) {
        BillingResult outcome;
        if (!isReady()) {
            outcome = disconnected();
        } else {
            synchronized (BillingClient.class) {
                Purchase purchase = OWNED.get(params.purchaseToken);
                if (purchase == null) {
                    outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
                } else {
                    OWNED.put(params.purchaseToken, withAcknowledged(purchase));
                    outcome = result(BillingResponseCode.OK, "");
                }
            }
        }
        final BillingResult answer = outcome;
        post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /** Consumes a one-time purchase, so the product can be bought again. */
    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener) {
        BillingResult outcome;
        if (!isReady()) {
            outcome = disconnected();
        } else {
            synchronized (BillingClient.class) {
                Purchase purchase = OWNED.get(params.purchaseToken);
                if (purchase == null || !ProductType.INAPP.equals(typeOf(purchase))) {
                    outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
                } else {
                    OWNED.remove(params.purchaseToken);
                    outcome = result(BillingResponseCode.OK, "");
                }
            }
        }
        final BillingResult answer = outcome;
        post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }

    // ---- helpers ----

    private static boolean hasOffer(ProductDetails details, @Nullable String offerToken) {
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offerToken == null) return false;
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (offerToken.equals(offer.getOfferToken())) return true;
        }
        return false;
    }

    private static boolean ownsProduct(String productId) {
        for (Purchase purchase : OWNED.values()) {
            if (purchase.getProducts().contains(productId)) return true;
        }
        return false;
    }

    private static String typeOf(Purchase purchase) {
        return purchase.getProducts().contains(SUBSCRIPTION_ID) ? ProductType.SUBS : ProductType.INAPP;
    }

    private Purchase newPurchase(String productId, String productType) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-" + UUID.randomUUID().toString().substring(0, 8));
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            // The purchase is built from this JSON alone, with no signature, whereas real Play
            // purchase data comes signed.
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("autoRenewing", ProductType.SUBS.equals(productType));
            json.put("acknowledged", false);
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase withAcknowledged(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put("acknowledged", true);
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
