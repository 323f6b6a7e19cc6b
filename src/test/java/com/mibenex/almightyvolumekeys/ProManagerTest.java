package com.mibenex.almightyvolumekeys;

import static com.mibenex.almightyvolumekeys.UiSteps.clickRow;
import static com.mibenex.almightyvolumekeys.UiSteps.idle;
import static com.mibenex.almightyvolumekeys.UiSteps.message;
import static com.mibenex.almightyvolumekeys.UiSteps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;
import com.mibenex.volumekeyresponse.VkrMapping;
import com.mibenex.volumekeyresponse.vkrbaseapp.LocalAndVkrSettingsActivity;
import com.mibenex.volumekeyresponse.vkrbaseapp.VkrMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Pro on the billing stand-in, which stays unpaid unless a test sets a purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ProManagerTest {

    private static final String PRO = "com.mibenex.almightyvolumekeys.product_id_unlock_pro";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void afterIntroWithNotificationsAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        VkrAppInterfaceImpl.reportVkrIntroCompleted(app);
    }

    @After
    public void clearPurchases() {
        // Calls with no purchase empty each product type, so nothing set in one test carries into
        // the next.
        BillingClient.setPurchasesForTest(ProductType.INAPP);
        BillingClient.setPurchasesForTest(ProductType.SUBS);
    }

    @Test
    public void unlockDialogPurchaseStaysUnpaidAndASetPurchaseUnlocksProUntilItIsGone() {
        ActivityController<VkrMainActivity> main = Robolectric.buildActivity(VkrMainActivity.class).setup();
        PreferenceFragmentCompat idleTab = (PreferenceFragmentCompat) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.mainFragment).getChildFragmentManager().getFragments().get(0);
        Preference proRow = idleTab.findPreference("click_here_to_unlock_pro");
        assertEquals("Click here to unlock Pro", proRow.getSummary().toString());

        // The unlock dialog compares Free and Pro; its purchase flow is never paid on the stand-in.
        clickRow(idleTab, proRow);
        Dialog comparison = ShadowDialog.getLatestDialog();
        ArrayList<String> table = new ArrayList<>();
        texts(comparison.findViewById(R.id.proComparisonView), table);
        // Only visible, non-empty TextViews are collected, in layout order.
        assertEquals("[Free, Pro, Create unlimited number of mappings, No ads, Cheaper than coffee]", table.toString());
        Button unlock = comparison.findViewById(R.id.okButton);
        assertEquals("Unlock PRO (1 time payment)", unlock.getText().toString());
        unlock.performClick();
        idle();
        // The click closes the dialog, but no payment ever completes, so the row stays locked.
        assertFalse(comparison.isShowing());
        assertEquals("Click here to unlock Pro", proRow.getSummary().toString());

        BillingClient.setPurchasesForTest(ProductType.INAPP, new Purchase(PRO, Purchase.PurchaseState.PENDING, false));
        main.pause().resume();
        idle();
        // A pending purchase does not unlock Pro; the row only reports it.
        assertEquals("Pro purchase is pending", proRow.getSummary().toString());

        // Paid: welcomed once, the row says so, and a mapping is stored at once, without the ad.
        BillingClient.setPurchasesForTest(ProductType.INAPP, new Purchase(PRO, Purchase.PurchaseState.PURCHASED, false));
        main.pause().resume();
        idle();
        // The welcome comes on the first resume that sees the paid purchase.
        assertEquals("Welcome to Pro!", message(ShadowDialog.getLatestDialog()));
        assertEquals("Pro is unlocked!", proRow.getSummary().toString());
        clickRow(idleTab, proRow);
        // With Pro unlocked, the row opens a dialog whose button reads "Got it!".
        assertEquals("Got it!", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.okButton)).getText().toString());
        clickRow(idleTab, idleTab.findPreference("mapping~0~11"));
        pick("Voice: Tell time");
        // Stored right at the pick, with no ad dialog between, and it is the only stored mapping.
        assertEquals("[0~11=Voice: Tell time]", storedMappings());
        assertEquals("Voice: Tell time", idleTab.findPreference("mapping~0~11").getSummary().toString());
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.pause().resume();
        idle();
        // Resuming again with the same purchase shows no new dialog, so the welcome comes once.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The purchase is gone: the "just lost" dialog, and the row offers to unlock again.
        BillingClient.setPurchasesForTest(ProductType.INAPP);
        main.pause().resume();
        idle();
        // Losing the purchase shows this dialog on the next resume.
        assertEquals("Your subscription just ran out.\n\nThanks for this time!\n\nUnlock Pro again whenever you like.",
                message(ShadowDialog.getLatestDialog()));
        assertEquals("Click here to unlock Pro", proRow.getSummary().toString());
    }

    @Test
    public void onlyAnActiveSubscriptionShowsTheManageSubscriptionRow() {
        BillingClient.setPurchasesForTest(ProductType.INAPP, new Purchase(PRO, Purchase.PurchaseState.PURCHASED, true));
        ActivityController<LocalAndVkrSettingsActivity> settings = Robolectric.buildActivity(LocalAndVkrSettingsActivity.class).setup();
        idle();
        PreferenceFragmentCompat local = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.localSettingsFragment);
        Preference manage = local.findPreference("manageSubscriptionPreference");
        // A paid in-app Pro purchase alone leaves the manage row hidden.
        assertFalse(manage.isVisible());

        BillingClient.setPurchasesForTest(ProductType.SUBS, new Purchase("monthly_subscription", Purchase.PurchaseState.PURCHASED, true));
        settings.pause().resume();
        idle();
        // Only a paid subscription shows it.
        assertTrue(manage.isVisible());
        clickRow(local, manage);
        // The row starts an activity that opens the store's subscriptions page.
        assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(settings.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void revertingConsumesTheInAppPurchasesAndLocksPro() {
        BillingClient.setPurchasesForTest(ProductType.INAPP, new Purchase(PRO, Purchase.PurchaseState.PURCHASED, true));
        VkrMainActivity activity = Robolectric.buildActivity(VkrMainActivity.class).setup().get();
        ArrayList<Integer> states = new ArrayList<>();
        // The listener records every state it is given, in order.
        ProManager proManager = new ProManager(activity, states::add);
        idle();
        assertEquals(ProManager.PRO_STATE_UNLOCKED, proManager.getState());

        proManager.revertInAppPurchases();
        idle();
        assertEquals("Purchase consumed: [" + PRO + "]", ShadowToast.getTextOfLatestToast());
        assertEquals(ProManager.PRO_STATE_LOCKED, proManager.getState());
        // Exactly two states were reported: the unlock, then the lock after consuming.
        assertEquals("[2, 0]", states.toString());

        // Once the billing connection has ended, nothing is reverted.
        proManager.destroy();
        proManager.revertInAppPurchases();
        // After destroy() the call only reports that billing is not ready.
        assertEquals("Billing client not ready", ShadowToast.getTextOfLatestToast());
    }

    private String storedMappings() {
        ArrayList<String> stored = new ArrayList<>();
        // Each stored mapping as "state~command=action", e.g. "0~11=Voice: Tell time".
        for (VkrMapping mapping : LocalMappings.getAll(app)) stored.add(mapping.getDeviceState() + "~" + mapping.getCommand() + "=" + mapping.getActionName());
        return stored.toString();
    }

    private static void texts(View view, ArrayList<String> into) {
        // Depth-first, so texts come in layout order; a TextView counts only if it is VISIBLE
        // itself and has text.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
