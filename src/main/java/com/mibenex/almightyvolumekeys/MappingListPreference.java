package com.mibenex.almightyvolumekeys;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.MyRewardedAd;
import com.mibenex.volumekeyresponse.VkrAppList;
import com.mibenex.volumekeyresponse.VkrAppsInterface;
import com.mibenex.volumekeyresponse.VkrMapping;
import com.mibenex.volumekeyresponse.VkrMappings;

import java.util.ArrayList;

/**
 * One volume key command of one device state, keyed "mapping~<state>~<command>" like the stored
 * mapping it edits. The entries are the action names of that state's defaults; the row shows the
 * mapped action and never stores a value itself.
 */
public class MappingListPreference extends ListPreference {

    private final int deviceState;
    private final String command;

    public MappingListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A key such as "mapping~0~1100" gives state 0 and command "1100"; a key without two "~"
        // throws here.
        deviceState = Integer.parseInt(getKey().split("~")[1]);
        command = getKey().split("~")[2];

        // Mappings are written through LocalMappings only.
        setPersistent(false);
        // The summary is the mapped action name, or "Not set" when no value is set.
        setSummaryProvider(preference -> getValue() == null ? "Not set" : getValue());

        ArrayList<String> actionNames = new ArrayList<>();
        for (VkrMapping mapping : LocalMappings.getDefaults(context)) {
            if (mapping.getDeviceState() == deviceState) {
                actionNames.add(mapping.getActionName());
            }
        }
        // Labels and values are the same names, so the picked value is the action name that
        // LocalMappings.setMapping stores.
        String[] entries = actionNames.toArray(new String[0]);
        setEntries(entries);
        setEntryValues(entries);
    }

    /**
     * Shows the action mapped to this state and command, now and after every mappings change.
     */
    public void setupSyncState(Activity activity, VkrMappings vkrMappings) {
        Runnable sync = () -> {
            VkrMapping mapping = vkrMappings.getMappingWithStateAndCommand(deviceState, command);
            setValue(mapping == null ? null : mapping.getActionName());
        };
        vkrMappings.registerObserver(sync);
        // Run once now so the row is right before the first change arrives.
        sync.run();
    }

    /**
     * Replaces the change listener with one that stores the picked action; without pro the
     * rewarded ad comes first. The row itself is updated by the sync observer.
     */
    public void setupObserveState(Activity activity, VkrAppList vkrAppList, VkrAppsInterface vkrAppsInterface, ProManager proManager) {
        setOnPreferenceChangeListener((preference, newValue) -> {
            Runnable store = () -> LocalMappings.setMapping(activity, vkrAppsInterface, deviceState, newValue.toString(), command);

            // Only the unlocked state stores at once; any other state goes through the ad or the
            // pro dialog.
            if (proManager.getState() == ProManager.PRO_STATE_UNLOCKED) {
                store.run();
            } else {
                MyRewardedAd.showAdOrProDialog(activity, store, proManager::unlockProDialog);
            }
            // False keeps ListPreference from setting the value itself, so the row only shows what
            // the sync observer reads back after storing.
            return false;
        });
    }
}
