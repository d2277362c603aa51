// Stand-in for Play Billing's BillingConfig (see BillingClient.java): the user's billing country.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    /** ISO-3166-1 alpha-2 code, e.g. "US". */
    @NonNull
    public String getCountryCode() {
        return countryCode;
    }
}
