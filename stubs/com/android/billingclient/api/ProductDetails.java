// Stand-in for Google Play Billing's ProductDetails: one per queried product, handed on to the flow.
package com.android.billingclient.api;

public final class ProductDetails {
    ProductDetails() {}
}
