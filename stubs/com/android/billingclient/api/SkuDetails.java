// Stand-in for Google Play Billing's SkuDetails: one per queried sku, with a plain price.
package com.android.billingclient.api;

public final class SkuDetails {
    SkuDetails() {}

    public String getPriceCurrencyCode() {
        return "USD";
    }

    /**
     * Always 1990000 micros (1.99) for every sku; Google Play Billing gives each sku's listed
     * price.
     */
    public long getPriceAmountMicros() {
        return 1990000;
    }
}
