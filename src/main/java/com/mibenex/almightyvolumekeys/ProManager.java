/*
 * Wraps the Play Billing client to work out whether the PRO unlock is owned, to sell it and to
 * show the dialogs around it. The constructor connects, and on success updateState queries
 * subscription and then in-app purchases. processSubsAndInAppsPurchases then reduces them to one
 * PRO_STATE value, and reportDeterminedState stores it and hands it to the caller's callback on
 * the main thread. The same re-query runs after every purchase flow ends and after in-app
 * purchases are consumed. Two SharedPreferences flags, set as states are reported, decide whether
 * the "just lost" or "welcome" dialog appears when the evaluate methods are called.
 */
package com.mibenex.almightyvolumekeys;

import static com.mibenex.maselutils.MibenexUtils.log;
import static com.mibenex.maselutils.MibenexUtils.newList;
import static com.mibenex.maselutils.MibenexUtils.runOnMainThread;
import static com.mibenex.maselutils.MibenexUtils.showDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.mibenex.almightyvolumekeys.databinding.ProComparisonLayoutBinding;
import com.mibenex.almightyvolumekeys.databinding.ProPlanPickerLayoutBinding;
import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.RecyclerItemClickListener;
import com.mibenex.maselutils.RunnableWithInt;
import com.mibenex.volumekeyresponse.vkrbaseapp.MoreAppsActivity;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Registered as the billing client's purchases listener, so it receives the result of every
 * billing flow it launches.
 */
public class ProManager implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private Activity activity;
    /**
     * Stays UNDETERMINED until the first state is reported; the plan picker checks it before
     * querying prices.
     */
    @Getter private int state = PRO_STATE_UNDETERMINED;
    /**
     * Becomes true when a query returns at least one purchased subscription; read through
     * hasActiveSubscription().
     */
    private boolean hasActiveSubscription = false;
    /**
     * Receives each reported state on the main thread; destroy replaces it with a no-op.
     */
    private RunnableWithInt onStateDetermined;

    /**
     * Values of state; ERROR is reported when the connection fails, is lost, or the client is not
     * ready when a query is due.
     */
    public static final int PRO_STATE_LOCKED = 0;
    public static final int PRO_STATE_PENDING = 1;
    public static final int PRO_STATE_UNLOCKED = 2;
    public static final int PRO_STATE_ERROR = 3;
    public static final int PRO_STATE_UNDETERMINED = 4;

    /**
     * Connection starts at once, so the first state usually reaches the callback asynchronously
     * soon after construction.
     */
    public ProManager(Activity appContextActivity, RunnableWithInt onStateDetermined) {
        this.activity = appContextActivity;
        this.onStateDetermined = onStateDetermined;
        billingClient = BillingClient.newBuilder(appContextActivity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        startConnection(this::updateState);
    }

    /**
     * Swapping in an empty callback first means any billing answer that still arrives does not
     * call back into a caller that is being torn down.
     */
    public void destroy() {
        this.onStateDetermined = (state)->{};
        billingClient.endConnection();
    }

    /**
     * Runs the given action only on an OK setup result; any other result reports ERROR instead.
     */
    private void startConnection(final Runnable onSuccessfulConnection) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    onSuccessfulConnection.run();
                } else {
                    log("Error connecting to billing client");
                    reportDeterminedState(PRO_STATE_ERROR);
                }
            }
            // No reconnect is attempted here; the state simply becomes ERROR until a new
            // ProManager connects.
            @Override public void onBillingServiceDisconnected() {
                log("Connection with google play lost");
                reportDeterminedState(PRO_STATE_ERROR);
            }
        });
    }

    /**
     * Whatever the outcome, the state is rebuilt by re-querying purchases rather than from the
     * list passed in, so cancelled or failed flows also refresh it.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() ==  BillingResponseCode.OK && purchases != null) {
            log("Completed purchase");
        } else if (billingResult.getResponseCode() ==  BillingResponseCode.USER_CANCELED) {
            log("Billing ended by user");
        } else {
            log(String.format("Billing ended, unknown reason: %s", billingResult));
        }
        updateState();
    }

    /**
     * After an UNLOCKED report the "lost" flag is armed, so a later LOCKED state can show the
     * lost-PRO dialog. After a LOCKED report the "unlocked" flag is armed, so a later UNLOCKED
     * state shows the welcome dialog.
     */
    private void reportDeterminedState(int state) {
        this.state = state;
        if(state == PRO_STATE_UNLOCKED) this.saveShowJustLostProDialogWhenLocked(true);
        else if(state == PRO_STATE_LOCKED) this.saveShowJustUnlockedProDialogWhenUnlocked(true);
        // Billing callbacks need not arrive on the main thread, so the caller's callback is posted
        // there before it touches UI.
        runOnMainThread(()-> onStateDetermined.run(state));
    }

    /**
     * The in-app query is started only from inside the subscription callback, so both lists are
     * available together. The response codes of both queries are not checked.
     */
    private void updateState() {
        if(!this.billingClient.isReady()){
            log("Billing client dead");
            this.reportDeterminedState(PRO_STATE_ERROR);
            return;
        }
        this.billingClient.queryPurchasesAsync(ProductType.SUBS, (subsResult, subsPurchases) ->
             this.billingClient.queryPurchasesAsync(ProductType.INAPP, (inAppsResult, inAppsPurchases) ->
                this.processSubsAndInAppsPurchases(subsPurchases, inAppsPurchases)));
    }

    /**
     * Only purchased and not yet acknowledged purchases are sent; calling this again for an
     * acknowledged one does nothing.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    log(String.format("Purchase acknowledge error: %s", billingResult.getResponseCode()));
                } else {
                    log(String.format("Purchase acknowledged: %s", purchase.getSkus().toString()));
                }
            });
        }
    }

    /**
     * Keeps purchases in PURCHASED state; pending or unspecified ones are dropped. An empty input
     * gives an empty list.
     */
    private List<Purchase> filterPurchasedPurchases(List<Purchase> purchases) {
        List<Purchase> purchasedPurchases = new ArrayList<>();
        for(Purchase p : purchases)
            if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                purchasedPurchases.add(p);
        return purchasedPurchases;
    }

    /**
     * True as soon as one purchase is PENDING, otherwise false, including for an empty list.
     */
    private boolean anyPendingPurchases(List<Purchase> purchases) {
        for(Purchase p : purchases)
            if(p.getPurchaseState() == Purchase.PurchaseState.PENDING)
                return true;
        return false;
    }

    /**
     * Priority is UNLOCKED, then PENDING, then LOCKED. For example, one pending in-app purchase
     * with no purchased items reports PENDING; adding a purchased subscription makes it UNLOCKED.
     */
    private void processSubsAndInAppsPurchases(List<Purchase> subsPurchases, List<Purchase> inAppsPurchases) {
        List<Purchase> allPurchases = new ArrayList<>(subsPurchases);
        allPurchases.addAll(inAppsPurchases);

        if(filterPurchasedPurchases(subsPurchases).size() > 0) this.hasActiveSubscription = true;
        // Runs on every refresh, so a purchase missed earlier is acknowledged on the next query.
        for(Purchase p:filterPurchasedPurchases(allPurchases)) acknowledgePurchase(p);

        if(filterPurchasedPurchases(allPurchases).size() > 0) this.reportDeterminedState(PRO_STATE_UNLOCKED);
        else if(anyPendingPurchases(allPurchases)) this.reportDeterminedState(PRO_STATE_PENDING);
        else this.reportDeterminedState(PRO_STATE_LOCKED);
    }

    /**
     * Looks up the single lifetime in-app product with the product-details API and launches its
     * billing flow; the outcome later arrives in onPurchasesUpdated.
     */
    public void startProPurchaseNow() {

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                newList(
                                        Product.newBuilder()
                                                .setProductId("com.mibenex.almightyvolumekeys.product_id_unlock_pro")
                                                .setProductType(ProductType.INAPP)
                                                .build()))
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    // An empty details list, for example when the product cannot be fetched, shows
                    // a toast instead of opening the flow; only the first entry is used otherwise.
                    if (!productDetailsList.isEmpty()) {
                        ProductDetails productDetails = productDetailsList.get(0);

                        List<ProductDetailsParams> productDetailsParamsList =
                                newList(
                                        ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    } else {
                        Toast.makeText(activity, "Failed to open billing flow. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Launches a flow from the older SkuDetails object, the form the plan picker hands back.
     */
    private void startPurchase(SkuDetails sku) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
        billingClient.launchBillingFlow(this.activity, billingFlowParams);
    }

    /**
     * Callback type through which the plan picker passes the chosen plan's details.
     */
    public interface RunnableWithSkuDetails { void run(SkuDetails sku); }

    /**
     * Shows the feature comparison; its OK button closes the dialog and starts the one-time
     * purchase.
     */
    public void unlockProDialog() {
        showComparisonDialog(activity, "Unlock PRO (1 time payment)", this::startProPurchaseNow);
    }

    /**
     * Micros are divided by one million and rounded to whole units, e.g. currency "EUR" with
     * 2,490,000 micros gives 2.49, rounded to "EUR 2".
     */
    private String getFormattedPrice(String currencyCode, long amountMicros) {
        String price = String.format("%s %s", currencyCode, Math.round(amountMicros/1E06));
        return price;
    }

    /**
     * Builds the three price labels in row order monthly, yearly, lifetime, matching positions 0,
     * 1 and 2 of the picker list. A tap passes the matching details to onPlanPicked.
     */
    private void processSubsAndInAppSkuDetails(List<SkuDetails> subsSkuDetails, SkuDetails inAppsSkuDetail, RunnableWithSkuDetails onPlanPicked) {
        List<String> prices = new ArrayList<>();

        String monthlyPrice = getFormattedPrice(subsSkuDetails.get(0).getPriceCurrencyCode(), subsSkuDetails.get(0).getPriceAmountMicros());
        prices.add(monthlyPrice + " / MO");

        // The yearly price is shown per month: 24,000,000 micros / 12 = 2,000,000, formatted as
        // "USD 2", then " / MO" is appended.
        String yearlyPriceMicros = getFormattedPrice(subsSkuDetails.get(1).getPriceCurrencyCode(), (long) subsSkuDetails.get(1).getPriceAmountMicros()/12);
        prices.add(yearlyPriceMicros + " / MO");

        String inAppPrice = getFormattedPrice(inAppsSkuDetail.getPriceCurrencyCode(), inAppsSkuDetail.getPriceAmountMicros());
        prices.add(inAppPrice);

        ProPlanPickerLayoutBinding b = ProPlanPickerLayoutBinding.inflate(LayoutInflater.from(activity));
        b.recyclerView.providePrices(prices);
        b.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, b.recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // Position 2 is the lifetime row; positions 0 and 1 index straight into the
                // subscription details list.
                if(position==2) onPlanPicked.run(inAppsSkuDetail);
                else onPlanPicked.run(subsSkuDetails.get(position));
                MibenexUtils.hideDialog();
            }
            @Override public void onLongItemClick(View view, int position) {}
        }));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(b.getRoot())
                .setNegativeButton("Too expensive?", (dialog2, which)-> {
                    showDialog(new AlertDialog.Builder(activity)
                            .setIcon(R.drawable.icon_info)
                            .setTitle(" ")
                            .setMessage("Maybe one of these apps will be enough for your needs.\n\nThey're cheaper 👍")
                            .setPositiveButton("Ok!", (dialog3, which1)-> {
                                activity.startActivity(new Intent(activity, MoreAppsActivity.class));
                            }).create());
                }).create();
        showDialog(dialog);
    }

    /**
     * Fetches subscription and in-app prices and shows the plan picker, but only when the state is
     * LOCKED and the client is ready. PENDING shows its own toast, and any other case shows "Try
     * again".
     */
    private void showPlanPickerDialog(RunnableWithSkuDetails onPlanPicked) {

        if(this.state == ProManager.PRO_STATE_PENDING) {
            Toast.makeText(activity, "Your purchase isn't complete yet.", Toast.LENGTH_LONG).show();
            return;
        }

        if(this.state == ProManager.PRO_STATE_LOCKED && billingClient.isReady()) {

            Runnable onGotNoSubscriptions = ()->MibenexUtils.runOnMainThread(
                    ()->Toast.makeText(activity, "Are you connected to internet?", Toast.LENGTH_LONG).show());

            billingClient.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS)
                            .setSkusList(newList("monthly_subscription", "yearly_subscription"))
                            .build(), (subsBillingResult, subsSkuDetailsList)->{
                                // Exactly two subscription details are required, and below exactly
                                // one in-app detail; any other count, or null, shows the
                                // connectivity toast on the main thread.
                                if(subsSkuDetailsList == null || subsSkuDetailsList.size()!=2) {
                                    onGotNoSubscriptions.run();
                                } else {
                                    billingClient.querySkuDetailsAsync(
                                            SkuDetailsParams.newBuilder()
                                                    .setType(BillingClient.SkuType.INAPP)
                                                    .setSkusList(newList("com.mibenex.almightyvolumekeys.product_id_unlock_pro"))
                                                    .build(), (inAppsBillingResult, inAppsSkuDetailsList)->{
                                                        if(inAppsSkuDetailsList == null || inAppsSkuDetailsList.size()!=1) {
                                                            onGotNoSubscriptions.run();
                                                        } else {
                                                            // The picker dialog inflates views, so it is built
                                                            // on the main thread.
                                                            runOnMainThread(()->processSubsAndInAppSkuDetails(subsSkuDetailsList, inAppsSkuDetailsList.get(0), onPlanPicked));
                                                       }
                                    });
                                }
                    });
            return;
        }
        Toast.makeText(activity, "Try again", Toast.LENGTH_LONG).show();
    }

    /**
     * Static so it can be shown from any Context; the OK click hides the current dialog before
     * running the action, so the action may open a dialog of its own.
     */
    public static void showComparisonDialog(Context c, String okText, Runnable onOkClicked) {
        ProComparisonLayoutBinding b = ProComparisonLayoutBinding.inflate(LayoutInflater.from(c));
        b.okButton.setOnClickListener((v)->{
            MibenexUtils.hideDialog();
            onOkClicked.run();
        });
        b.okButton.setText(okText);

        AlertDialog dialog = new AlertDialog.Builder(c)
                .setView(b.getRoot())
                .create();
        MibenexUtils.showDialog(dialog);
    }

    /**
     * Message built from three string resources separated by blank lines.
     */
    private void showJustLostProDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(" ")
                .setIcon(R.drawable.ic_locked)
                .setMessage(String.format("%s\n\n%s\n\n%s",
                        activity.getString(R.string.your_subscription_just_ran_out),
                        activity.getString(R.string.thanks_for_this_time),
                        activity.getString(R.string.unlock_again_whenever_you_like)))
                .setPositiveButton("OK!", (d,w)->{})
               .create();
        MibenexUtils.showDialog(dialog);
    }

    private void showJustUnlockedProDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(" ")
                .setIcon(R.drawable.ic_unlocked)
                .setMessage(activity.getString(R.string.welcome_to_pro))
                .setPositiveButton("Awesome!", (d,w)->{})
               .create();
        MibenexUtils.showDialog(dialog);
    }

    /**
     * Flag read by evaluateShowJustLostProDialog; written with apply, so the write is
     * asynchronous.
     */
    private void saveShowJustLostProDialogWhenLocked(boolean value) {
        SharedPreferences sharedPrefs = MibenexUtils.defaultSharedPrefs(activity);
        sharedPrefs.edit().putBoolean("SHOW_JUST_LOST_PRO_DIALOG_WHEN_LOCKED", value).apply();
    }

    /**
     * Flag read by evaluateShowJustUnlockedProDialog.
     */
    private void saveShowJustUnlockedProDialogWhenUnlocked(boolean value) {
        SharedPreferences sharedPrefs = MibenexUtils.defaultSharedPrefs(activity);
        sharedPrefs.edit().putBoolean("SHOW_JUST_UNLOCKED_PRO_DIALOG_WHEN_UNLOCKED", value).apply();
    }

    /**
     * The flag defaults to false, so the lost dialog appears only after an UNLOCKED report has
     * armed it and the state is now LOCKED. It is cleared once shown.
     */
    public void evaluateShowJustLostProDialog() {
        SharedPreferences sharedPrefs = MibenexUtils.defaultSharedPrefs(activity);
        boolean value = sharedPrefs.getBoolean("SHOW_JUST_LOST_PRO_DIALOG_WHEN_LOCKED", false);

        if(this.getState() == ProManager.PRO_STATE_LOCKED && value) {
            showJustLostProDialog();
            this.saveShowJustLostProDialogWhenLocked(false);
        }
    }

    /**
     * The flag defaults to true, so the welcome dialog also appears the first time the state is
     * UNLOCKED with no earlier LOCKED report. It is then cleared until a LOCKED report arms it
     * again.
     */
    public void evaluateShowJustUnlockedProDialog() {
        SharedPreferences sharedPrefs = MibenexUtils.defaultSharedPrefs(activity);
        boolean value = sharedPrefs.getBoolean("SHOW_JUST_UNLOCKED_PRO_DIALOG_WHEN_UNLOCKED", true);

        if(this.getState() == ProManager.PRO_STATE_UNLOCKED && value) {
            showJustUnlockedProDialog();
            this.saveShowJustUnlockedProDialogWhenUnlocked(false);
        }
    }

    /**
     * Consuming removes the in-app purchase from ownership, so the product can be bought again;
     * the result toast is posted to the main thread.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = (billingResult, purchaseToken) ->
                runOnMainThread(() -> {
                    if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                        Toast.makeText(activity, "Purchase consumed: " + purchase.getSkus(), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(activity, "Error consuming purchase", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Consumes every in-app purchase returned by the query and then re-queries the state.
     * updateState starts right after the consume requests are issued, before their results arrive.
     */
    public void revertInAppPurchases() {
        if(!this.billingClient.isReady()){
            Toast.makeText(activity, "Billing client not ready", Toast.LENGTH_LONG).show();
        } else {
            this.billingClient.queryPurchasesAsync(ProductType.INAPP, (subsResult, purchases)->{
                for(Purchase purchase:purchases) { this.consumePurchase(purchase); }
                updateState();
            });
        }
    }

    /**
     * Reflects the last value set by processSubsAndInAppsPurchases; it is false before the first
     * query completes.
     */
    public boolean hasActiveSubscription() {
        return hasActiveSubscription;
    }
}
