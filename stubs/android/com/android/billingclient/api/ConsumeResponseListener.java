// Stand-in for Play Billing's ConsumeResponseListener (see BillingClient.java): the answer to consumeAsync.
package com.android.billingclient.api;

import androidx.annotation.NonNull;


public interface ConsumeResponseListener {
    void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken);
}
