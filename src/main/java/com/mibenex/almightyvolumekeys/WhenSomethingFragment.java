/*
 * Base for the situation-specific preference screens. On each resume it builds helper objects,
 * finds every MappingListPreference on the screen and sets up its sync state. Once a ProManager
 * reports a state other than 3, it also wires each entry for observing. onPause destroys those
 * helpers. Subclasses supply the XML and call super in both callbacks.
 */
package com.mibenex.almightyvolumekeys;

import android.app.Activity;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.VkrAppList;
import com.mibenex.volumekeyresponse.VkrAppsInterface;
import com.mibenex.volumekeyresponse.VkrMappings;

public abstract class WhenSomethingFragment extends PreferenceFragmentCompat {

    private VkrAppList vkrAppList;
    private VkrAppsInterface vkrAppsInterface;
    private VkrMappings vkrMappings;
    private ProManager proManager;

    public WhenSomethingFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // getActivity is null while the fragment is detached; in that case the method returns
        // before creating any helper.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        vkrAppList = new VkrAppList(activity);
        vkrAppsInterface = new VkrAppsInterface(activity);
        vkrMappings = new VkrMappings(activity);

        for (Preference preference : MibenexUtils.getAllPreferencesInGroup(getPreferenceScreen())) {

            if (!(preference instanceof MappingListPreference)) {
                continue;
            }

            MappingListPreference mappingPreference = (MappingListPreference) preference;

            mappingPreference.setupSyncState(activity, vkrMappings);

            // Returning false rejects the new value, so this listener never lets a mapping change
            // be stored; the user only sees the toast.
            mappingPreference.setOnPreferenceChangeListener((preference1, newValue) -> {

                Toast.makeText(requireContext(), "No connection with Google Play. Please try again.", Toast.LENGTH_LONG).show();

                return false;
            });
        }

        // The callback ignores state 3 and rewires every mapping entry for any other state. It
        // reads the proManager field when it runs, not when the lambda is created.
        proManager = new ProManager(activity, state -> {

            if (state == 3) {
                return;
            }

            for (Preference preference : MibenexUtils.getAllPreferencesInGroup(getPreferenceScreen())) {

                if (!(preference instanceof MappingListPreference)) {
                    continue;
                }

                ((MappingListPreference) preference).setupObserveState(activity, vkrAppList, vkrAppsInterface, proManager);
            }
        });

        // Makes the list rebind every row so the entries set up above redraw.
        getListView().getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each helper made in onResume is destroyed here, and the next resume builds new ones.
        vkrAppList.destroy();
        vkrAppsInterface.destroy();
        vkrMappings.destroy();
        proManager.destroy();
    }
}
