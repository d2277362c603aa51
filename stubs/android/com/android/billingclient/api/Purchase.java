// Stand-in for Play Billing's Purchase (see BillingClient.java): a purchase as the store reports
// it, read from its JSON.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final JSONObject parsedJson;

    Purchase(@NonNull String jsonPurchaseInfo) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    @NonNull
    public String getOriginalJson() {
        return originalJson;
    }

    @NonNull
    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    @NonNull
    public List<String> getProducts() {
        return Collections.singletonList(parsedJson.optString("productId"));
    }

    @NonNull
    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
