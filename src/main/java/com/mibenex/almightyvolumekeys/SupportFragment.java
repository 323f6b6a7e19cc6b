/*
 * Settings screen whose preferences are inflated entirely from the support XML resource.
 */
package com.mibenex.almightyvolumekeys;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class SupportFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.support, rootKey);
    }
}
