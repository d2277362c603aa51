// Stand-in for Play Billing's GetBillingConfigParams (see BillingClient.java): the (empty)
// request for the billing configuration.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class GetBillingConfigParams {
    private GetBillingConfigParams() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        @NonNull
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
