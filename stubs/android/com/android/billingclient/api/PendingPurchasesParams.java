// Stand-in for Play Billing's PendingPurchasesParams (see BillingClient.java): whether pending
// one-time purchases are supported, which BillingClient.Builder requires.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class PendingPurchasesParams {
    final boolean oneTimeProductsEnabled;

    private PendingPurchasesParams(boolean oneTimeProductsEnabled) {
        this.oneTimeProductsEnabled = oneTimeProductsEnabled;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean oneTimeProducts;

        private Builder() {
        }

        @NonNull
        public Builder enableOneTimeProducts() {
            oneTimeProducts = true;
            return this;
        }

        @NonNull
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProducts);
        }
    }
}
