/*
 * Shows the idle-state preference screen and wires two of its entries: an unlock-pro entry whose
 * summary and click action follow the purchase state a ProManager reports, and a troubleshooting
 * entry. The helpers used by those entries are created in onResume and destroyed in onPause, so
 * each visible period gets fresh instances. The base class's onResume and onPause run first and
 * manage their own helpers for the mapping entries.
 */
package com.mibenex.almightyvolumekeys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.mibenex.volumekeyresponse.VkrSharedPreferences;
import com.mibenex.volumekeyresponse.VkrStatus;
import com.mibenex.volumekeyresponse.VkrUtils;

public class WhenIdleFragment extends WhenSomethingFragment {

    private VkrStatus vkrStatus;
    private VkrSharedPreferences vkrSharedPreferences;
    private ProManager proManager;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.when_idle, rootKey);
        setupRevertLifetimePro();
    }

    @Override
    public void onResume() {
        super.onResume();

        vkrStatus = new VkrStatus(requireContext());
        vkrSharedPreferences = new VkrSharedPreferences(requireContext());

        // This ProManager is separate from the one the base class keeps in its own private field.
        // Its callback only updates the unlock entry, and it does nothing when the screen has no
        // entry with that key.
        proManager = new ProManager(requireActivity(), state -> {

            Preference proPreference = getPreferenceScreen().findPreference("click_here_to_unlock_pro");

            if (proPreference != null) {
                setupUnlockPro(proPreference, state);
            }
        });

        Preference problemPreference = getPreferenceScreen().findPreference("click_here_if_any_problem");

        if (problemPreference != null) {
            setupProblemFix(problemPreference);
        }
    }

    @Override
    public void onPause() {
        // The destroy calls assume onResume ran and set all three fields.
        super.onPause();
        proManager.destroy();
        vkrStatus.destroy();
        vkrSharedPreferences.destroy();
    }

    /**
     * Maps the state code to a summary and a click action. A value of 1 shows a pending summary
     * and opens the unlock dialog. A value of 2 shows an unlocked summary and opens the comparison
     * dialog with an empty callback. Any other value, for example 0 or 3, takes the default
     * branch. Each listener returns true to mark the click as handled.
     */
    private void setupUnlockPro(Preference preference, int proState) {
        switch (proState) {
            case 1:
                preference.setSummary("Pro purchase is pending");
                preference.setOnPreferenceClickListener(v -> {
                    proManager.unlockProDialog();
                    return true;
                });
                break;
            case 2:
                preference.setSummary("Pro is unlocked!");
                preference.setOnPreferenceClickListener(v -> {
                    ProManager.showComparisonDialog(requireContext(),"Got it!", () -> {});
                    return true;
                });
                break;
            default:
                preference.setSummary(getText(R.string.unlock_pro_click_here));
                preference.setOnPreferenceClickListener(v -> {
                    proManager.unlockProDialog();
                    return true;
                });
        }
    }

    private void setupProblemFix(Preference preference) {
        preference.setOnPreferenceClickListener(v -> {
            // The cast throws ClassCastException if the host activity isn't an AppCompatActivity.
            // The two fields are read when the click happens, so they are the instances from the
            // latest onResume.
            VkrUtils.troubleshootVkrProblems((AppCompatActivity) requireActivity(), vkrStatus, vkrSharedPreferences);
            return true;
        });
    }

    private void setupRevertLifetimePro() {
    }

    private boolean onRevertLifetimeProClick(Preference preference) {
        proManager.revertInAppPurchases();
        return true;
    }

}
