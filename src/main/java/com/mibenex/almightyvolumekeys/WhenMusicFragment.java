/*
 * Shows the music-state preference screen; all mapping setup and teardown come from the base
 * class's lifecycle callbacks.
 */
package com.mibenex.almightyvolumekeys;

import android.os.Bundle;

public class WhenMusicFragment extends WhenSomethingFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.when_music, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
