/*
 * Settings screen loaded from the local_settings XML, where one entry opens the system
 * text-to-speech settings. A ProManager is created on every resume and destroyed on every pause.
 * Its status callback shows a manage-subscription entry that opens the Play Store subscriptions
 * page only while an active subscription is reported, and hides the entry otherwise.
 */
package com.mibenex.almightyvolumekeys;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.mibenex.maselutils.MibenexUtils;

public class LocalSettingsFragment extends PreferenceFragmentCompat {

    private ProManager proManager;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.local_settings, rootKey);

        Preference ttsSettingsPreference = findPreference("Preference_gotoTtsSettings");
        // findPreference returns null when the XML lacks this key, so the click handler is only
        // attached if the entry exists.
        if (ttsSettingsPreference != null) {
            ttsSettingsPreference.setOnPreferenceClickListener(preference -> {
                MibenexUtils.gotoTtsSettings(getContext());
                return true;
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        proManager = new ProManager(requireActivity(), status -> {
                // Looked up inside each callback; if the key is absent the screen is left
                // unchanged.
                Preference manageSubscriptionPreference = findPreference("manageSubscriptionPreference");
                if (manageSubscriptionPreference != null)
                    setupManageSubscription(manageSubscriptionPreference);
            });
    }

    @Override
    public void onPause() {
        super.onPause();
        // proManager was assigned in onResume, which always precedes onPause, so it is non-null
        // here.
        proManager.destroy();
    }

    private void setupManageSubscription(Preference manageSubscriptionPreference) {
        if (proManager.hasActiveSubscription()) {
            manageSubscriptionPreference.setOnPreferenceClickListener(preference -> {
                MibenexUtils.openWeb(requireContext(), "https://play.google.com/store/account/subscriptions");
                return true;
            });
            manageSubscriptionPreference.setVisible(true);
        }
        else manageSubscriptionPreference.setVisible(false);
        // Refreshes the list so the visibility change shows immediately.
        getListView().getAdapter().notifyDataSetChanged();
    }
}
