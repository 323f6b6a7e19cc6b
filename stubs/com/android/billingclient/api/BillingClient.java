// Stand-in for Google Play Billing's BillingClient: connects at once and answers unpaid. Queries
// find no purchases unless a test sets them with setPurchasesForTest; a purchase flow never
// completes (the listener hears USER_CANCELED). Answers are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
    }

    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    /** Tests only: the purchases queryPurchasesAsync answers for productType (none clears them). */
    public static void setPurchasesForTest(String productType, Purchase... purchases) {
        // Each call replaces the list for that type.
        testPurchases.put(productType, new ArrayList<>(Arrays.asList(purchases)));
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            // Reports OK at once with no Play service bound, unlike Google Play Billing, which
            // connects first.
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        handler.post(() -> {
            List<Purchase> purchases = testPurchases.get(productType);
            responseListener.onQueryPurchasesResponse(ok(), purchases == null ? new ArrayList<>() : new ArrayList<>(purchases));
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Always OK, yet the purchase stays unacknowledged in later queries, unlike Google Play
        // Billing.
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(ok()));
    }

    /** A consumed purchase is no longer found by queryPurchasesAsync. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        handler.post(() -> {
            for (List<Purchase> purchases : testPurchases.values())
                purchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
            responseListener.onConsumeResponse(ok(), params.purchaseToken);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        handler.post(() -> {
            List<ProductDetails> details = new ArrayList<>();
            // One empty entry per product, known or not; Google Play Billing leaves out unknown
            // products.
            for (QueryProductDetailsParams.Product p : params.productList) details.add(new ProductDetails());
            responseListener.onProductDetailsResponse(ok(), details);
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        handler.post(() -> {
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.skusList) details.add(new SkuDetails());
            responseListener.onSkuDetailsResponse(ok(), details);
        });
    }

    /** The flow opens but is never paid: the listener hears USER_CANCELED with no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return ok();
    }
}
