/*
 * A preference titled "Clear all now" that, when tapped, passes a state number to
 * LocalMappings.deleteAllWithState, reading that number from its own key.
 */
package com.mibenex.almightyvolumekeys;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.mibenex.volumekeyresponse.LocalMappings;

public class ClearMappingsPreference extends Preference {
    public ClearMappingsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle("Clear all now");
        setOnPreferenceClickListener(preference -> {
            // The key needs at least three '~'-separated fields with an integer third, e.g.
            // "a~b~2" gives state 2; otherwise indexing or parseInt throws.
            String state = getKey().split("~")[2];
            LocalMappings.deleteAllWithState(context, Integer.parseInt(state));
            return true;
        });
    }
}
