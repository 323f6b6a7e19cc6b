/*
 * Shows a settings screen for the volume key service: an on/off switch, a switch that picks which
 * kind of service runs, an inactivity timeout list, two optional screen-off switches, a
 * troubleshoot entry and per-device-state volume key mappings. onCreatePreferences looks up the
 * preferences and reads the arguments set by newInstance. onResume creates the helper objects and
 * runs the setup methods, and onPause destroys those objects. The activation, stability and
 * mapping controls do not change their own value. Their listeners request a change and return
 * false, and observers registered on VkrStatus and VkrMappings later write the real state back.
 * The timeout and screen-off settings write straight to VkrSharedPreferences.
 */
package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.ComponentName;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.DeviceState;
import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrAppsInterface;
import com.mibenex.volumekeyresponse.VkrMapping;
import com.mibenex.volumekeyresponse.VkrMappings;
import com.mibenex.volumekeyresponse.VkrServiceManager;
import com.mibenex.volumekeyresponse.VkrSharedPreferences;
import com.mibenex.volumekeyresponse.VkrStatus;
import com.mibenex.volumekeyresponse.VkrUtils;

import java.util.ArrayList;

public class VkrSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Static, so the last choice is shared by every instance of this fragment in the process and
     * survives the fragment being recreated. It is never written to storage, so it starts as false
     * again in a new process.
     */
    private static boolean showVkrSettingsSwitchChecked;

    /**
     * Used when no timeout is stored and when a chosen list value cannot be parsed;
     * loadInactivityTimeout turns minutes into milliseconds.
     */
    public static final int DEFAULT_INACTIVITY_TIMEOUT_MINUTES = 5;

    private SwitchPreference showVkrSettingsSwitchPreference;

    private PreferenceCategory vkrServiceSettingsCategory;
    private SwitchPreference activateVkrSwitchPreference;

    private PreferenceCategory inactivityTimeoutCategory;
    private ListPreference inactivityTimeoutListPreference;

    private PreferenceCategory vkrFixesCategory;
    private Preference troubleshootPreference;
    private SwitchPreference screenOffSilentMusicSwitchPreference;
    private SwitchPreference screenOffAndMusicPollingSwitchPreference;
    private SwitchPreference stabilityImprovementSwitchPreference;

    private PreferenceCategory volumeKeyMappingsCategory;

    private VkrSharedPreferences vkrSharedPreferences;
    private VkrAppsInterface vkrAppsInterface;
    private VkrMappings vkrMappings;
    private VkrStatus vkrStatus;

    /**
     * Set from the arguments; it stays false when the fragment has no arguments, and then
     * setupMappings builds nothing.
     */
    private boolean includeMappings;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // Must run before the findPreference calls below, which return null for any key that is
        // not in this XML resource.
        setPreferencesFromResource(R.xml.vkr_settings, rootKey);

        showVkrSettingsSwitchPreference
                = findPreference("showVkrSettingsSwitchPreference");

        vkrServiceSettingsCategory
                = findPreference("vkrServiceSettingsCategory");
        activateVkrSwitchPreference
                = findPreference("activateVkrSwitchPreference");

        inactivityTimeoutCategory = findPreference("inactivityTimeoutCategory");
        inactivityTimeoutListPreference = findPreference("inactivityTimeoutListPreference");

        vkrFixesCategory = findPreference("vkrFixesCategory");
        troubleshootPreference = findPreference("troubleshootPreference");
        screenOffSilentMusicSwitchPreference
                = findPreference("screenOffSilentMusicSwitchPreference");
        screenOffAndMusicPollingSwitchPreference
                = findPreference("screenOffAndMusicPollingSwitchPreference");
        stabilityImprovementSwitchPreference
                = findPreference("stabilityImprovementSwitchPreference");

        volumeKeyMappingsCategory
                = findPreference("volumeKeyMappingsCategory");

        // Without arguments, the show-settings switch and the categories keep their XML visibility
        // and no mapping rows are built.
        if (getArguments() == null)
            return;


        setupShowVkrSettingsSwitch(getArguments().getBoolean("showVkrSettingsSwitchPreference"));

        includeMappings = getArguments().getBoolean("includeMappings");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // These objects are rebuilt on every resume, and the setup calls below register observers
        // on the new instances. setupMappings therefore clears and rebuilds its rows each time.
        vkrSharedPreferences = new VkrSharedPreferences(requireContext());
        vkrAppsInterface = new VkrAppsInterface(requireContext());
        vkrMappings = new VkrMappings(requireContext());
        vkrStatus = new VkrStatus(requireContext());

        setupActivateVkrSwitchPreference(vkrAppsInterface, vkrStatus);
        setupMappings(vkrAppsInterface, vkrMappings, vkrStatus);
        setupTroubleshootPreference(troubleshootPreference);
        setupSilentMusicWhenScreenOffSwitchPreference(vkrSharedPreferences);
        setupPollingWhenScreenOffAndMusicSwitchPreference(vkrSharedPreferences);
        setupStabilityImprovementSwitchPreference(vkrStatus, vkrSharedPreferences);

        setupInactivityTimeout(vkrSharedPreferences);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pairs with onResume, which always runs before onPause, so these fields are set here.
        vkrSharedPreferences.destroy();
        vkrAppsInterface.destroy();
        vkrMappings.destroy();
        vkrStatus.destroy();
    }


    private void setupShowVkrSettingsSwitch(boolean showVkrSettingsSwitchPreferenceVisibility)
    {
        SwitchPreference showVkrSettingsSwitchPreference =
                findPreference("showVkrSettingsSwitchPreference");

        if (showVkrSettingsSwitchPreference == null)
            return;

        showVkrSettingsSwitchPreference.setVisible(showVkrSettingsSwitchPreferenceVisibility);

        // When the switch is hidden, no listener is installed and the three categories keep
        // whatever visibility the XML gives them.
        if (!showVkrSettingsSwitchPreferenceVisibility) {
            return;
        }

        // Restores the choice kept in the static field and applies it to the categories at once,
        // so a recreated fragment shows the same sections.
        showVkrSettingsSwitchPreference.setChecked(showVkrSettingsSwitchChecked);
        showVkrSettings(showVkrSettingsSwitchChecked);

        showVkrSettingsSwitchPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    Boolean checked = (Boolean)newValue;

                    showVkrSettings(checked);

                    // Kept only in the static field; returning true lets the switch show the new
                    // state directly.
                    showVkrSettingsSwitchChecked = checked;

                    return true;
                });
    }




    /**
     * The service, timeout and mapping categories are shown or hidden together; the fixes category
     * is not touched.
     */
    private void showVkrSettings(boolean showVkrSettings)
    {
        volumeKeyMappingsCategory.setVisible(showVkrSettings);

        vkrServiceSettingsCategory.setVisible(showVkrSettings);

        inactivityTimeoutCategory.setVisible(showVkrSettings);
    }


    private void setupActivateVkrSwitchPreference(VkrAppsInterface vkrAppsInterface,
                                                  VkrStatus vkrStatus
    )
    {
        // The observer keeps the switch in step with every later status change, and the direct
        // call covers the status at the moment of setup.
        vkrStatus.registerObserver(current -> {
            syncActivateVkrSwitchPreference(vkrStatus);
        });
        syncActivateVkrSwitchPreference(vkrStatus);

        setupObserveActivateVkrSwitchPreference(vkrStatus, vkrAppsInterface);
    }

    private void syncActivateVkrSwitchPreference(VkrStatus vkrStatus)
    {
        // Any status other than NO_MASTER counts as on, whichever service type is active.
        activateVkrSwitchPreference.setChecked(vkrStatus.getCurrent() != VkrStatus.NO_MASTER);
    }

    private void setupObserveActivateVkrSwitchPreference(VkrStatus vkrStatus,
                                                         VkrAppsInterface vkrAppsInterface
    )
    {
        activateVkrSwitchPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean on = (Boolean) newValue;

            // The stability switch is read when the user flips this one: checked requests
            // ACCESSIBILITY_MASTER, unchecked requests NOTIFICATION_LISTENER_MASTER.
            int desiredVkrVersion = stabilityImprovementSwitchPreference.isChecked() ? VkrStatus.ACCESSIBILITY_MASTER : VkrStatus.NOTIFICATION_LISTENER_MASTER;

            if (on) {
                // Starts the dialog-based request with an empty completion callback. It passes
                // this screen's activity component and the current intent extras, to be used to
                // return here.
                VkrServiceManager.newVkrMasterRequest_dialogVersion(
                        requireContext(),
                        getLifecycle(),
                        desiredVkrVersion,
                        vkrStatus,
                        () -> {},
                        new ComponentName(requireContext(), LocalAndVkrSettingsActivity.class),
                        requireActivity().getIntent().getExtras());
            } else {
                // Turning off stops every service and then hides them after a short delay tied to
                // this fragment's lifecycle.
                vkrAppsInterface.forceStopAllVkrServices();
                vkrAppsInterface.hideAllVkrServicesUnlessRunning_afterShortDelay(getLifecycle());
            }

            // The switch state is updated by the status observer.
            return false;
        });
    }



    /**
     * The int is cast to long before multiplying, so large minute values do not overflow. Example:
     * a stored 5 gives 5 × 60 × 1000 = 300000 ms.
     */
    public static long loadInactivityTimeout(VkrSharedPreferences sharedPreferences)
    {
        return (long)sharedPreferences.getInt(VkrSharedPreferences.INT_INACTIVITY_TIMEOUT_MINUTES, DEFAULT_INACTIVITY_TIMEOUT_MINUTES) * 60 * 1000;
    }

    private void setupInactivityTimeout(VkrSharedPreferences sharedPreferences)
    {
        // The value must match the list's entry values in the form "<minutes> min"; for example, a
        // stored 10 selects "10 min".
        inactivityTimeoutListPreference.setValue(sharedPreferences.getInt(VkrSharedPreferences.INT_INACTIVITY_TIMEOUT_MINUTES, DEFAULT_INACTIVITY_TIMEOUT_MINUTES) + " min");

        inactivityTimeoutListPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            int minutes = DEFAULT_INACTIVITY_TIMEOUT_MINUTES;
            try {
                // "15 min" becomes "15" and stores 15. Any value that does not parse leaves
                // minutes at the default of 5, and that is what gets stored.
                minutes = Integer.parseInt(newValue.toString().replaceFirst(" min", ""));
            } catch ( Exception e ) {
            }
            VkrSharedPreferences.putInt(requireContext(), VkrSharedPreferences.INT_INACTIVITY_TIMEOUT_MINUTES, minutes);
            return true;
        });

    }


    private void setupTroubleshootPreference(Preference troubleshootPreference)
    {
        troubleshootPreference.setOnPreferenceClickListener(
                (preference) -> {
                    // Reads the fields when clicked, so it uses the objects created by the latest
                    // onResume rather than those from the first setup.
                    VkrUtils.troubleshootVkrProblems(
                            (AppCompatActivity) requireActivity(),
                            vkrStatus,
                            vkrSharedPreferences);
                    return true;
                });
    }


    private void setupSilentMusicWhenScreenOffSwitchPreference(VkrSharedPreferences vkrSharedPreferences)
    {
        // A boolean resource decides whether this switch exists on the screen. When it is off,
        // nothing is read from preferences and no listener is set.
        if (!getResources().getBoolean(R.bool.settings_includeScreenOffSilentMusicSwitch)) {
            screenOffSilentMusicSwitchPreference.setVisible(false);
            return;
        }

        screenOffSilentMusicSwitchPreference.setVisible(true);

        // Shows false when the key has never been stored.
        screenOffSilentMusicSwitchPreference.setChecked(
                vkrSharedPreferences.getBoolean(VkrSharedPreferences.BOOLEAN_USE_SCREEN_OFF_SILENT_MUSIC, false));

        screenOffSilentMusicSwitchPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    // Written immediately, and returning true lets the switch show the new state
                    // without an observer.
                    VkrSharedPreferences.putBoolean(requireContext(), VkrSharedPreferences.BOOLEAN_USE_SCREEN_OFF_SILENT_MUSIC, (Boolean) newValue);
                    return true;
                });
    }


    private void setupPollingWhenScreenOffAndMusicSwitchPreference(VkrSharedPreferences vkrSharedPreferences)
    {
        // Follows the same resource-gated pattern as the silent music switch, keyed on the polling
        // setting.
        if (!getResources().getBoolean(R.bool.settings_includeScreenOffAndMusicPollingSwitch)) {
            screenOffAndMusicPollingSwitchPreference.setVisible(false);
            return;
        }

        screenOffAndMusicPollingSwitchPreference.setVisible(true);

        screenOffAndMusicPollingSwitchPreference.setChecked(
                vkrSharedPreferences.getBoolean(VkrSharedPreferences.BOOLEAN_USE_SCREEN_OFF_AND_MUSIC_POLLING, false));

        screenOffAndMusicPollingSwitchPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    VkrSharedPreferences.putBoolean(requireContext(), VkrSharedPreferences.BOOLEAN_USE_SCREEN_OFF_AND_MUSIC_POLLING, (Boolean) newValue);
                    return true;
                });
    }


    private void setupStabilityImprovementSwitchPreference(VkrStatus vkrStatus,
                                                           VkrSharedPreferences vkrSharedPreferences
    )
    {
        vkrStatus.registerObserver(current -> {
            syncStabilityImprovementSwitchPreference(vkrStatus, vkrSharedPreferences);
        });
        syncStabilityImprovementSwitchPreference(vkrStatus, vkrSharedPreferences);

        setupStabilityImprovementSwitchPreferenceObserver(vkrStatus);
    }

    private void syncStabilityImprovementSwitchPreference(VkrStatus vkrStatus,
                                                          VkrSharedPreferences vkrSharedPreferences
    )
    {
        // While a service is active, the switch shows that service's actual type, and the stored
        // preference is overwritten to match. With an accessibility master running, for example,
        // the switch is checked and true is stored. With no service, the stored choice is shown
        // instead.
        if (vkrStatus.getCurrent() != VkrStatus.NO_MASTER) {
            stabilityImprovementSwitchPreference.setChecked(
                    vkrStatus.getCurrent() == VkrStatus.ACCESSIBILITY_MASTER);

            VkrSharedPreferences.putBoolean(requireContext(), VkrSharedPreferences.BOOLEAN_PREFER_STABILITY_IMPROVEMENT, vkrStatus.getCurrent() == VkrStatus.ACCESSIBILITY_MASTER);
        } else {
            stabilityImprovementSwitchPreference.setChecked(
                    vkrSharedPreferences.getBoolean(VkrSharedPreferences.BOOLEAN_PREFER_STABILITY_IMPROVEMENT, false));
        }
    }

    private void setupStabilityImprovementSwitchPreferenceObserver(VkrStatus vkrStatus)
    {
        stabilityImprovementSwitchPreference.setOnPreferenceChangeListener(
                (preference, newValue) ->
        {
            // With no service active, the choice is only stored, and it takes effect when the
            // activation switch next reads isChecked.
            if (vkrStatus.getCurrent() == VkrStatus.NO_MASTER) {
                VkrSharedPreferences.putBoolean(requireContext(), VkrSharedPreferences.BOOLEAN_PREFER_STABILITY_IMPROVEMENT, (Boolean) newValue);
                return true;
            }

            // With a service active, flipping the switch requests a change of service type.
            // Returning false keeps the switch unchanged until the status observer reports the new
            // type.
            int desiredVkrVersion = (Boolean) newValue ? VkrStatus.ACCESSIBILITY_MASTER : VkrStatus.NOTIFICATION_LISTENER_MASTER;

            VkrServiceManager.newVkrMasterRequest_dialogVersion(
                    requireContext(),
                    getLifecycle(),
                    desiredVkrVersion,
                    vkrStatus,
                    () -> {},
                    new ComponentName(requireContext(), LocalAndVkrSettingsActivity.class),
                    requireActivity().getIntent().getExtras());

            return false;
        });
    }


    private void setupMappings(VkrAppsInterface vkrAppsInterface, VkrMappings vkrMappings, VkrStatus vkrStatus)
    {
        // Only runs when the arguments asked for mappings.
        if (!includeMappings)
            return;

        // setupMappings runs on every resume, so rows added by an earlier resume are removed first
        // to avoid duplicates.
        volumeKeyMappingsCategory.removeAll();

        ArrayList<ListPreference> mappingListPreferences = addMappings();

        addResetMappingsButton(vkrAppsInterface);

        setupSyncMappingListPreferences(vkrMappings, mappingListPreferences);
        setupObserveMappingListPreferences(vkrAppsInterface, mappingListPreferences);

        setupSyncMappingsCategory(vkrStatus, volumeKeyMappingsCategory);
    }

    private ArrayList<ListPreference> addMappings()
    {
        // The default mappings decide which rows exist. If the list is empty, no rows are added
        // and the title is left unchanged, but the reset button is still added.
        ArrayList<VkrMapping> mappingPlaceholders = LocalMappings.getDefaults(requireContext());

        if (mappingPlaceholders.size() == 0) {
            return new ArrayList<>();
        }

        // One mapping gives "Volume key mapping"; two or more give "Volume key mappings".
        String plural = mappingPlaceholders.size() > 1 ? "s" : "";
        String title = "Volume key mapping" + plural;

        volumeKeyMappingsCategory.setTitle(title);

        ArrayList<ListPreference> mappingListPreferences = new ArrayList<>();

        for (VkrMapping mapping : mappingPlaceholders) {
            ListPreference mappingPreference = createMappingListPreference(mapping.getDeviceState(), mapping.getActionName());
            mappingListPreferences.add(mappingPreference);
            volumeKeyMappingsCategory.addPreference(mappingPreference);
        }

        return mappingListPreferences;
    }

    private ListPreference createMappingListPreference(int deviceState, String actionName)
    {
        ListPreference preference = new ListPreference(requireContext());

        preference.setKey(getMappingListPreferenceKey(deviceState, actionName));
        // The title reads "<actionName> (when <state text>)", with the state text from
        // DeviceState.str.
        preference.setTitle(String.format("%s (when %s)", actionName, DeviceState.str(deviceState)));

        preference.setSingleLineTitle(false);

        // In a ListPreference, a "%s" summary is replaced by the currently selected entry.
        preference.setSummary("%s");

        preference.setIconSpaceReserved(false);

        String[] commandPresentations = VkrUtils.getAllVolumeKeyCommandPresentations(requireContext()).toArray(new String[]{});

        // Entries and entry values are the same presentation strings, so the value handed to the
        // change listener is a presentation and must be converted back into a command.
        preference.setEntries(commandPresentations);
        preference.setEntryValues(commandPresentations);

        return preference;
    }

    // Key format: "<deviceState>~<actionName>"
    private String getMappingListPreferenceKey(int deviceState, String actionName)
    {
        // The key carries both parts of the mapping; state 1 with action "Up" gives "1~Up".
        return deviceState + "~" + actionName;
    }

    private int getDeviceStateFromMappingListPreferenceKey(String listPreferenceKey)
    {
        // Splits on "~" and parses the first part; a non-numeric prefix throws
        // NumberFormatException.
        return Integer.parseInt(listPreferenceKey.split("~")[0]);
    }
    private String getActionNameFromMappingListPreferenceKey(String listPreferenceKey)
    {
        // Returns only the text between the first and second "~", so an action name containing "~"
        // would come back cut at that character.
        return listPreferenceKey.split("~")[1];
    }

    private void addResetMappingsButton(VkrAppsInterface vkrAppsInterface)
    {
        Preference button = new Preference(requireContext());
        button.setTitle("Click to reset mappings");
        button.setIconSpaceReserved(false);

        button.setOnPreferenceClickListener(
                (preference) -> {
                    // Re-initialises the local mappings; the rows are not changed directly here.
                    LocalMappings.init(requireContext(), vkrAppsInterface);
                    return true;
                });

        volumeKeyMappingsCategory.addPreference(button);
    }

    private void setupSyncMappingListPreferences(VkrMappings vkrMappings, ArrayList<ListPreference> mappingListPreferences)
    {
        // Re-syncs all rows after any change to the mappings, including changes made by the row
        // listeners and the reset button. The direct call fills the rows at setup.
        vkrMappings.registerObserver(
                () -> {
                    syncMappingListPreferences(mappingListPreferences, vkrMappings);
                });

        syncMappingListPreferences(mappingListPreferences, vkrMappings);
    }

    private void syncMappingListPreferences(ArrayList<ListPreference> mappingListPreferences,
                                            VkrMappings vkrMappings
                                            )
    {
        for (ListPreference preference : mappingListPreferences) {
            int deviceState = getDeviceStateFromMappingListPreferenceKey(preference.getKey());
            String actionName = getActionNameFromMappingListPreferenceKey(preference.getKey());

            VkrMapping mapping = vkrMappings.getMappingWithStateAndActionName(deviceState, actionName);

            // A state and action with no mapping are shown as the presentation of an empty
            // command.
            String presentation = VkrUtils.getVolumeKeyCommandPresentation(mapping == null ? "" : mapping.getCommand());

            // setValue does not call the change listener, so syncing does not trigger a new store.
            preference.setValue(presentation);
        }
    }


    private void setupObserveMappingListPreferences(VkrAppsInterface vkrAppsInterface,
                                                    ArrayList<ListPreference> mappingListPreferences
                                                    )
    {
        for (ListPreference preference : mappingListPreferences) {
            preference.setOnPreferenceChangeListener((p, newValue) -> {
                String commandPresentation = newValue.toString();

                // Converts the chosen display text back into the command string that is stored.
                String command = VkrUtils.getVolumeKeyCommandFromPresentation(commandPresentation);

                int deviceState = getDeviceStateFromMappingListPreferenceKey(preference.getKey());
                String actionName = getActionNameFromMappingListPreferenceKey(preference.getKey());

                // Stores the new command. Returning false below means the row changes only when
                // the mappings observer re-syncs.
                LocalMappings.setMapping(requireContext(), vkrAppsInterface, deviceState, actionName, command);

                // Shows the heads-up dialogs for any command that contains the digit 2 or 3
                // anywhere.
                if (command.matches(".*[23].*")) {
                    ArrayList<CharSequence> headsUpList = new ArrayList<>();

                    // The long-press guide is added first, and only when HelpSystem reports it
                    // active; the screen-off note is always added after it.
                    if (HelpSystem.isLongPressHeadsUpActive(requireContext())) {
                        headsUpList.add(getText(R.string.long_press_guide));
                    }
                    headsUpList.add("Please note:\n<b>Screen off long press</b> doesn't work on all devices.");

                    MibenexUtils.showNestedHeadsUpDialogs(
                            requireContext(),
                            headsUpList,
                            null);
                }

                // The value is updated by the mappings observer.
                return false;
            });
        }
    }

    private void setupSyncMappingsCategory(VkrStatus vkrStatus, PreferenceCategory vkrMappingsCategory)
    {
        vkrStatus.registerObserver(current -> {
            // The mappings stay disabled while no service is active and are enabled for any other
            // status.
            vkrMappingsCategory.setEnabled(current != VkrStatus.NO_MASTER);
        });

        vkrMappingsCategory.setEnabled(vkrStatus.getCurrent() != VkrStatus.NO_MASTER);
    }


    //////////////// Creator ////////////////

    public static VkrSettingsFragment newInstance(
            boolean showVkrSettingsSwitchPreference,
            boolean includeMappings)
    {
        // The argument keys must match the ones read in onCreatePreferences; a missing key reads
        // as false.
        VkrSettingsFragment fragment = new VkrSettingsFragment();

        Bundle args = new Bundle();
        args.putBoolean("showVkrSettingsSwitchPreference", showVkrSettingsSwitchPreference);
        args.putBoolean("includeMappings", includeMappings);
        fragment.setArguments(args);

        return fragment;
    }

}
