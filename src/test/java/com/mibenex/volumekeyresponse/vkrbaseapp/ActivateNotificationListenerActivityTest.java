package com.mibenex.volumekeyresponse.vkrbaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;
import com.mibenex.volumekeyresponse.VkrNotificationListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 11: the notification-access guide over the system settings page. */
@RunWith(RobolectricTestRunner.class)
public class ActivateNotificationListenerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guideOpensOverTheNotificationAccessSettings_andClosesOnATapOutside() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Without this, the main activity opens the intro instead.
        VkrAppInterfaceImpl.reportVkrIntroCompleted(app);
        VkrMainActivity main = Robolectric.buildActivity(VkrMainActivity.class).setup().get();
        // The user asks for the service, which is not enabled, and follows the dialog's guide
        main.findViewById(com.mibenex.almightyvolumekeys.R.id.textView_enableVkr).performClick();
        // Gives the service dialog time to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Started together: the guide over the settings page (Robolectric lists the top one first)
        Intent guideIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivateNotificationListenerActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The listener service is enabled before the user is sent to its settings page.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, VkrNotificationListenerService.class)));

        // Built from the intent that was actually started.
        ActivateNotificationListenerActivity guide = Robolectric.buildActivity(ActivateNotificationListenerActivity.class, guideIntent).setup().get();
        assertEquals("Almighty Volume Keys", ((TextView) guide.findViewById(R.id.notificationAccessEntry_title)).getText().toString());
        CompoundButton entrySwitch = guide.findViewById(R.id.notificationAccessEntry_switch);
        entrySwitch.performClick();
        // Clicking the guide's switch does not check it, and the guide stays open.
        assertFalse(entrySwitch.isChecked());
        assertFalse(guide.isFinishing());
        // A tap on the overlay closes the guide.
        guide.findViewById(R.id.clickOverlay).performClick();
        assertTrue(guide.isFinishing());
    }
}
