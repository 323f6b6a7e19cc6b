package com.mibenex.volumekeyresponse.vkrbaseapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.widget.TextView;

import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 10: a missing permission of appSpecificPermissions (POST_NOTIFICATIONS) and its requester. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterActivityTest {
    /**
     * Each test gets the application Robolectric builds fresh for it, so a permission granted in
     * one test does not carry into another.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This runs before every test. It registers the permission and reports the intro completed, so
     * each test starts at the main screen with notifications not yet allowed.
     */
    @Before
    public void notificationsAreADangerousPermission() {
        // As on a device; Robolectric's package manager has no PermissionInfo for it
        PermissionInfo info = new PermissionInfo();
        info.name = Manifest.permission.POST_NOTIFICATIONS;
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(info);
        VkrAppInterfaceImpl.reportVkrIntroCompleted(app);
    }

    @Test
    public void resumingWithoutThePermissionRedirectsToTheRequester_whichReturnsOnceGranted() {
        Intent launch = new Intent(app, VkrMainActivity.class).putExtra("from", "launcher");
        // setup() takes the activity through create, start and resume, and the main screen is
        // expected to give way at once.
        VkrMainActivity main = Robolectric.buildActivity(VkrMainActivity.class, launch).setup().get();
        assertTrue(main.isFinishing());
        Intent request = nextStarted(PermissionRequesterActivity.class);

        ActivityController<PermissionRequesterActivity> controller = Robolectric.buildActivity(PermissionRequesterActivity.class, request).setup();
        PermissionRequesterActivity requester = controller.get();
        // This compares the laid-out text, not the text handed to the animation (see text()).
        assertEquals("Allow POST NOTIFICATIONS-access", text(requester));
        requester.findViewById(R.id.gotIt).performClick();
        // Clicking asks for exactly one permission and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(requester).getLastRequestedPermission().requestedPermissions);

        // The user allows it in the system dialog, which paused the requester
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // This pause and resume stands in for the system dialog closing. Granting the permission
        // alone, with no resume, is not what sends the user back.
        controller.pause().resume();
        Intent back = nextStarted(VkrMainActivity.class);
        // The whole flags value is compared, so any flag added beyond CLEAR_TOP fails this.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        // The extras from the first launch must reach the main screen again through the requester.
        assertEquals("launcher", back.getStringExtra("from"));
        assertTrue(requester.isFinishing());
    }

    @Test
    public void introAndRequesterAreNotRedirected_andTheRequesterExplainsWhy_orOffersToActivateWhenNothingIsMissing() {
        assertNotRedirected(Robolectric.buildActivity(VkrIntroActivity.class).setup().get());
        // followingActivity names the screen that "Click to activate" opens once nothing is
        // missing.
        Intent request = new Intent(app, PermissionRequesterActivity.class).putExtra("followingActivity", new ComponentName(app, MoreAppsActivity.class));
        PermissionRequesterActivity requester = Robolectric.buildActivity(PermissionRequesterActivity.class, request).setup().get();
        assertNotRedirected(requester);
        requester.findViewById(R.id.why).performClick();
        TextView why = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Each volume key action shows a short notification, so you see what was done.", why.getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // This builds a new requester after the grant, so the button text is read with the
        // permission already held.
        requester = Robolectric.buildActivity(PermissionRequesterActivity.class, request).setup().get();
        TextView gotIt = requester.findViewById(R.id.gotIt);
        assertEquals("Click to activate", gotIt.getText().toString());
        // Nothing may start until the user clicks.
        assertNull(shadowOf(app).getNextStartedActivity());
        gotIt.performClick();
        nextStarted(MoreAppsActivity.class);
        assertTrue(requester.isFinishing());
    }

    private void assertNotRedirected(Activity activity) {
        // Posted work runs first, so a redirect posted from onResume would be caught here.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Intent nextStarted(Class<? extends Activity> activityClass) {
        // Each call takes one intent off the queue, so checks must follow the order in which
        // activities were started. If nothing was started the result is null and the next line
        // fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text on screen: the TypeWriterView's getText() answers the text it animates. */
    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text)).getLayout().getText().toString();
    }
}
