package com.mibenex.volumekeyresponse.vkrbaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.mibenex.almightyvolumekeys.WhenIdleFragment;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1 (start), 8 (rate app) and 9 (more apps): the launcher activity and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantNotifications() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void startOpensTheIntroUntilItIsDone_thenTheMainScreen() {
        // Before the intro is done, a launch finishes at once and starts the intro.
        assertTrue(launch().isFinishing());
        assertEquals(VkrIntroActivity.class.getName(), nextStarted().getComponent().getClassName());

        VkrAppInterfaceImpl.reportVkrIntroCompleted(app);
        VkrMainActivity main = launch();
        assertFalse(main.isFinishing());
        assertTrue(main.getSupportActionBar().isShowing());
        Menu menu = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        // Only visible items count, joined by spaces.
        assertEquals("Settings Volume keys Rate app More apps", titles(menu));
        TabLayout tabs = main.findViewById(com.mibenex.almightyvolumekeys.R.id.tabLayout);
        assertEquals("Idle", tabs.getTabAt(0).getText());
        assertEquals("Media", tabs.getTabAt(1).getText());
        assertEquals(2, tabs.getTabCount());
        // The first fragment hosts the tabs. Its first child is the Idle tab's fragment.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0) instanceof WhenIdleFragment);
        TextView footerSwitch = main.findViewById(R.id.useVolumeKeysSwitch);
        assertTrue(footerSwitch.isShown());
        assertEquals("Use volume keys", footerSwitch.getText().toString());
    }

    @Test
    public void rateApp_fourStarsOrMoreOpensTheStorePage() {
        RatingDialog dialog = openRatingDialog();
        // Setting the rating acts at once with no submit. Four stars or more opens the store page
        // and closes the dialog.
        dialog.getRatingBarView().setRating(4);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), nextStarted().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateApp_belowFourStarsSendsTheFeedbackFormByEmail() {
        RatingDialog dialog = openRatingDialog();
        // Below four stars, the feedback form shows instead.
        dialog.getRatingBarView().setRating(2);
        EditText form = dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback);
        assertTrue(form.isShown());
        form.setText("More actions please");
        dialog.getFormSumbitTextView().performClick();

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mailto intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", email.getDataString());
        // The subject carries the rating: (2).
        assertEquals("Almighty Volume Keys feedback (2)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The typed feedback ends the body, after a newline.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nMore actions please"));
    }

    @Test
    public void moreApps_showsTheNoteAndTheOtherVkrApp_whoseStorePageOpensOnAClick() {
        MoreAppsActivity moreApps = openMoreApps();
        RecyclerView list = moreApps.findViewById(R.id.recyclerView);
        // Two rows: the note, then the one other app.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Note: These apps work perfectly together", rowTitle(list, 0));
        assertEquals("Volume Key Sound Recorder", rowTitle(list, 1));
        ImageView icon = list.getChildAt(1).findViewById(R.id.icon);
        // Drawables loaded apart are different objects, so their shared constant state is
        // compared.
        assertEquals(moreApps.getDrawable(R.drawable.launcher_volumekeysoundrecorder).getConstantState(), icon.getDrawable().getConstantState());

        list.getChildAt(1).performClick();
        // The other app is not installed and no store app is present, so the web store page opens.
        assertEquals("https://play.google.com/store/apps/details?id=com.mibenex.volumekeysoundrecorder", nextStarted().getDataString());
    }

    @Test
    public void moreApps_aClickLaunchesTheOtherAppWhenInstalled_elseTheStoreAppWhenPresent() {
        // A store app that handles VIEW for the "market" scheme. The click is then sent to its
        // component directly.
        addActivity("com.android.vending", "Store", new IntentFilter(Intent.ACTION_VIEW), "market");
        MoreAppsActivity moreApps = openMoreApps();
        View row = ((RecyclerView) moreApps.findViewById(R.id.recyclerView)).getChildAt(1);
        row.performClick();
        Intent store = nextStarted();
        assertEquals("market://details?id=com.mibenex.volumekeysoundrecorder", store.getDataString());
        assertEquals(new ComponentName("com.android.vending", "Store"), store.getComponent());

        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Once the other app has a launcher activity, the same row launches it instead of the
        // store.
        addActivity("com.mibenex.volumekeysoundrecorder", "Main", launcher, null);
        row.performClick();
        assertEquals(new ComponentName("com.mibenex.volumekeysoundrecorder", "Main"), nextStarted().getComponent());
    }

    private VkrMainActivity launch() {
        // The same intent the launcher sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, VkrMainActivity.class);
        VkrMainActivity activity = Robolectric.buildActivity(VkrMainActivity.class, intent).setup().get();
        // Runs the work the activity posted during setup.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void drawerItem(VkrMainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private RatingDialog openRatingDialog() {
        VkrAppInterfaceImpl.reportVkrIntroCompleted(app);
        drawerItem(launch(), R.id.item_rate_app);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private MoreAppsActivity openMoreApps() {
        VkrAppInterfaceImpl.reportVkrIntroCompleted(app);
        drawerItem(launch(), R.id.item_more_vkr_apps);
        Intent intent = nextStarted();
        assertEquals(MoreAppsActivity.class.getName(), intent.getComponent().getClassName());
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static String titles(Menu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) titles.append(i == 0 ? "" : " ").append(menu.getItem(i).getTitle());
        return titles.toString();
    }

    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    private void addActivity(String packageName, String name, IntentFilter filter, String scheme) {
        ComponentName component = new ComponentName(packageName, name);
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // Exported, so this app may start the other package's activity.
        info.exported = true;
        if (scheme != null) filter.addDataScheme(scheme);
        // Implicit intents passed to startActivity match only filters with the DEFAULT category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
