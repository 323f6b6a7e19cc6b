package com.mibenex.almightyvolumekeys;

import static com.mibenex.almightyvolumekeys.UiSteps.enableAccessibilityService;
import static com.mibenex.almightyvolumekeys.UiSteps.clickRow;
import static com.mibenex.almightyvolumekeys.UiSteps.idle;
import static com.mibenex.almightyvolumekeys.UiSteps.message;
import static com.mibenex.almightyvolumekeys.UiSteps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;
import com.mibenex.volumekeyresponse.VkrMapping;
import com.mibenex.volumekeyresponse.VkrSharedPreferences;
import com.mibenex.volumekeyresponse.vkrbaseapp.VkrMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Idle tab's rows, on a screen tall enough to show them all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MappingListPreferenceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMappingPickedOnTheIdleTabIsStoredAfterTheAdAndShown() {
        // After the intro, with the accessibility service enabled and the volume keys switched on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        VkrAppInterfaceImpl.reportVkrIntroCompleted(app);
        enableAccessibilityService(app);
        VkrSharedPreferences.putBoolean(app, "BOOLEAN_PREFER_STABILITY_IMPROVEMENT", true);
        VkrMainActivity activity = Robolectric.buildActivity(VkrMainActivity.class).setup().get();
        activity.findViewById(R.id.useVolumeKeysSwitch).performClick();
        idle();
        // The main fragment's first child fragment is the Idle tab.
        PreferenceFragmentCompat idleTab = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.mainFragment).getChildFragmentManager().getFragments().get(0);
        // Fresh state 0: command 1100 is mapped and 11 is not.
        assertEquals("Flashlight: On/Off", idleTab.findPreference("mapping~0~1100").getSummary().toString());
        assertEquals("Not set", idleTab.findPreference("mapping~0~11").getSummary().toString());

        // Pro is locked: the pick waits for the ad, which the ad stand-in lets complete.
        clickRow(idleTab, idleTab.findPreference("mapping~0~11"));
        pick("Flashlight: On");
        AlertDialog adDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("An ad is required before your new mapping is saved.", message(adDialog));
        // Nothing is stored while the ad dialog is open, since the listener stores only through
        // the ad's callback.
        assertNull(storedAction(0, "11"));
        // The positive button lets the ad complete, which runs the store.
        adDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work, so the store and the sync observer have both finished.
        idle();
        assertEquals("Flashlight: On", storedAction(0, "11"));
        // The row follows the sync observer, not the pick itself, since the listener returns
        // false.
        assertEquals("Flashlight: On", idleTab.findPreference("mapping~0~11").getSummary().toString());

        // "Clear all now" empties the idle state only; the footer's help then says why none are set.
        clickRow(idleTab, idleTab.findPreference("clear~mappings~0"));
        idle();
        assertTrue(LocalMappings.getMappingsWithState(app, 0).isEmpty());
        // State 1 keeps both of its mappings.
        assertEquals(2, LocalMappings.getMappingsWithState(app, 1).size());
        // The 1100 row, mapped before, now shows the clear too.
        assertEquals("Not set", idleTab.findPreference("mapping~0~1100").getSummary().toString());
        activity.findViewById(R.id.mappingsHelp).performClick();
        idle();
        assertEquals("No volume key mappings are set for when no media plays.", message(ShadowDialog.getLatestDialog()));

        clickRow(idleTab, idleTab.findPreference("click_here_if_any_problem"));
        assertEquals("What isn't working?", message(ShadowDialog.getLatestDialog()));
    }

    /**
     * The action name stored for this state and command, or null when there is none.
     */
    private String storedAction(int deviceState, String command) {
        for (VkrMapping mapping : LocalMappings.getMappingsWithState(app, deviceState)) {
            if (mapping.getCommand().equals(command)) return mapping.getActionName();
        }
        return null;
    }
}
