// Stand-in for Google Play Billing's SkuDetailsParams (it is its own builder).
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    List<String> skusList;

    public static SkuDetailsParams newBuilder() {
        return new SkuDetailsParams();
    }

    public SkuDetailsParams setType(String type) {
        return this;
    }

    public SkuDetailsParams setSkusList(List<String> skusList) {
        this.skusList = skusList;
        return this;
    }

    public SkuDetailsParams build() {
        return this;
    }
}
