package com.mibenex.volumekeyresponse.vkrbaseapp;

import static com.mibenex.almightyvolumekeys.UiSteps.enableAccessibilityService;
import static com.mibenex.almightyvolumekeys.UiSteps.idle;
import static com.mibenex.almightyvolumekeys.UiSteps.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;
import com.mibenex.volumekeyresponse.VkrSharedPreferences;
import com.mibenex.volumekeyresponse.VkrStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VkrMainActivityFooterTest {

    @Test
    public void footerSwitchRestoresMappingsAsksForTheServiceAndTurnsOff() {
        // Nothing is set up before this test, so the permission grant and the intro report are
        // done inline.
        Application app = RuntimeEnvironment.getApplication();
        // After the intro, with notifications allowed; Robolectric binds any service, a device
        // fails to bind the sound recorder that isn't installed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        VkrAppInterfaceImpl.reportVkrIntroCompleted(app);
        VkrMainActivity activity = Robolectric.buildActivity(VkrMainActivity.class).setup().get();
        CompoundButton useVolumeKeys = activity.findViewById(R.id.useVolumeKeysSwitch);
        assertFalse(useVolumeKeys.isChecked());

        // No service enabled: the preferred (default) mappings are stored, the switch stays off
        // and a dialog guides to the notification access setting.
        useVolumeKeys.performClick();
        // Main-looper work posted up to 1.3 s after the click runs before the switch is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertFalse(useVolumeKeys.isChecked());
        // The default mappings are stored even though the switch stays off: four of them.
        assertEquals(4, LocalMappings.getAll(app).size());
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("In the following screen, find Almighty Volume Keys and switch it on.", message(guide));
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The guide's button opens the notification listener screen from the activity.
        assertEquals(ActivateNotificationListenerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The user enables the accessibility service instead and turns the switch on again.
        enableAccessibilityService(app);
        // With this preference true, switching on uses the accessibility service enabled just
        // above.
        VkrSharedPreferences.putBoolean(app, "BOOLEAN_PREFER_STABILITY_IMPROVEMENT", true);
        useVolumeKeys.performClick();
        idle();
        assertTrue(useVolumeKeys.isChecked());
        assertEquals("Volume key response activated", ShadowToast.getTextOfLatestToast());
        // The whole text is compared: one mapping per line, separated by \n, in this order.
        assertEquals("↑↑↓↓ - Flashlight: On/Off\n↓↓↑↑ - Voice: Tell time",
                ((TextView) activity.findViewById(R.id.volumeMappingsText)).getText().toString());
        activity.findViewById(R.id.mappingsHelp).performClick();
        idle();
        String help = message(ShadowDialog.getLatestDialog());
        // Only the ends are checked, so the middle of the help text may change.
        assertTrue(help, help.startsWith("Double click volume up followed by double click volume down to flashlight: on") && help.endsWith("to voice: tell time."));

        // Off: this app's mappings are deleted and, with no VKR app having any left, the service stops.
        useVolumeKeys.performClick();
        idle();
        assertFalse(useVolumeKeys.isChecked());
        // Turning off deletes this app's stored mappings.
        assertTrue(LocalMappings.getAll(app).isEmpty());
        assertEquals(VkrStatus.NO_MASTER, VkrStatus.fetchCurrent(app));
        // INVISIBLE, not GONE, so the help keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mappingsHelp).getVisibility());
    }
}
