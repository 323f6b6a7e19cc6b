package com.mibenex.volumekeyresponse.vkrbaseapp;

import static com.mibenex.almightyvolumekeys.UiSteps.enableAccessibilityService;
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
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import com.google.android.material.navigation.NavigationView;
import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;
import com.mibenex.volumekeyresponse.VkrMapping;
import com.mibenex.volumekeyresponse.VkrSharedPreferences;
import com.mibenex.volumekeyresponse.VkrStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VkrSettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void afterIntroWithNotificationsAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        VkrAppInterfaceImpl.reportVkrIntroCompleted(app);
    }

    @Test
    public void settingsFromTheDrawerSwitchTheServiceAndSetTimeOutAndMappings() {
        // The accessibility service is enabled in the system settings, not yet in use.
        enableAccessibilityService(app);
        VkrMainActivity main = Robolectric.buildActivity(VkrMainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.item_settings, 0);
        VkrSettingsFragment settings = open(shadowOf(main).getNextStartedActivity());
        SwitchPreference activate = settings.findPreference("activateVkrSwitchPreference");
        PreferenceCategory mappings = settings.findPreference("volumeKeyMappingsCategory");
        // Mapping preference keys are the device state, "~", then the action name.
        Preference flashlightOn = settings.findPreference("0~Flashlight: On");
        assertFalse(activate.isChecked());
        // Mapping rows stay disabled while volume key response is off.
        assertFalse(flashlightOn.isEnabled());

        // With stability improvement chosen, switching on uses the accessibility service.
        clickRow(settings, settings.findPreference("stabilityImprovementSwitchPreference"));
        clickRow(settings, activate);
        assertTrue(activate.isChecked());
        // Turning on after the stability improvement row has been clicked must use the
        // accessibility service.
        assertEquals(VkrStatus.ACCESSIBILITY_MASTER, VkrStatus.fetchCurrent(app));
        assertTrue(flashlightOn.isEnabled());

        ListPreference timeout = settings.findPreference("inactivityTimeoutListPreference");
        // Nothing stored here, so the summary shows the default of five minutes.
        assertEquals("5 min", timeout.getSummary().toString());
        clickRow(settings, timeout);
        pick("10 min");
        assertEquals("10 min", timeout.getSummary().toString());
        // 10 min = 10 × 60 × 1000 = 600,000 ms.
        assertEquals(10 * 60 * 1000, VkrSettingsFragment.loadInactivityTimeout(new VkrSharedPreferences(app)));

        // A long press for "Flashlight: On" is stored, shown, and explained in two heads-ups.
        clickRow(settings, flashlightOn);
        pick("Volume Long Down");
        // This uses stored()'s format, state~command=action. Volume Long Down is stored as command
        // 2 in state 0.
        assertEquals("[0~2=Flashlight: On]", stored());
        assertEquals("Volume Long Down", flashlightOn.getSummary().toString());
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Long press: hold the volume key until the phone vibrates, then let go.", message(guide));
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The second heads-up appears only after the first one's positive button.
        assertEquals("Please note:\nScreen off long press doesn't work on all devices.", message(ShadowDialog.getLatestDialog()));

        // Reset puts the default mappings back.
        Preference flashlightOnOff = settings.findPreference("0~Flashlight: On/Off");
        assertEquals("Not set", flashlightOnOff.getSummary().toString());
        // The last row of the mappings category is the reset.
        clickRow(settings, mappings.getPreference(mappings.getPreferenceCount() - 1));
        assertEquals("Volume Up→Up→Down→Down", flashlightOnOff.getSummary().toString());
        // Five mappings are stored after the reset, one more than the four defaults the footer
        // test finds.
        assertEquals(5, LocalMappings.getAll(app).size());

        clickRow(settings, settings.findPreference("troubleshootPreference"));
        AlertDialog troubleshoot = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("What isn't working?", message(troubleshoot));
        troubleshoot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Unfortunately, screen off long press doesn't work on all devices."));

        clickRow(settings, activate);
        assertFalse(activate.isChecked());
        // Turning off leaves no master, and the mapping rows are disabled again.
        assertEquals(VkrStatus.NO_MASTER, VkrStatus.fetchCurrent(app));
        assertFalse(flashlightOn.isEnabled());
    }

    @Test
    public void timeOutIsShownAndParsedAsMinutesAndFallsBackToFive() {
        VkrSharedPreferences.putInt(app, "INT_INACTIVITY_TIMEOUT_MINUTES", 30);
        Intent intent = new Intent(app, LocalAndVkrSettingsActivity.class).putExtra("showVkrSettings", true);
        ListPreference timeout = open(intent).findPreference("inactivityTimeoutListPreference");
        // A stored 30 is shown as the list value "30 min".
        assertEquals("30 min", timeout.getValue());

        VkrSharedPreferences vkrSharedPreferences = new VkrSharedPreferences(app);
        // The change listener accepts "soon", which is not a number; loading then falls back to 5
        // min = 300,000 ms.
        assertTrue(timeout.callChangeListener("soon"));
        assertEquals(5 * 60 * 1000, VkrSettingsFragment.loadInactivityTimeout(vkrSharedPreferences));
        // Minutes become milliseconds without int overflow.
        VkrSharedPreferences.putInt(app, "INT_INACTIVITY_TIMEOUT_MINUTES", 40000);
        // 40,000 × 60,000 = 2,400,000,000 ms, which exceeds Integer.MAX_VALUE (2,147,483,647), so
        // the product must be computed as a long.
        assertEquals(2_400_000_000L, VkrSettingsFragment.loadInactivityTimeout(vkrSharedPreferences));
        // This releases the instance created above; the fragment test code made it, so it closes
        // it here.
        vkrSharedPreferences.destroy();
    }

    private static VkrSettingsFragment open(Intent settingsIntent) {
        LocalAndVkrSettingsActivity activity = Robolectric.buildActivity(LocalAndVkrSettingsActivity.class, settingsIntent).setup().get();
        idle();
        // The settings fragment is looked up by its id in the activity's layout.
        return (VkrSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.vkrSettingsFragment);
    }

    private String stored() {
        StringBuilder stored = new StringBuilder();
        // Mappings are joined with no separator, so more than one mapping reads as one run of text
        // inside the brackets.
        for (VkrMapping mapping : LocalMappings.getAll(app)) stored.append(mapping.getDeviceState()).append('~').append(mapping.getCommand()).append('=').append(mapping.getActionName());
        return "[" + stored + "]";
    }
}
