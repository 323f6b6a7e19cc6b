package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibenex.maselutils.MibenexUtils;

/**
 * Remembers which help the user has already been given.
 */
public class HelpSystem {

    /**
     * The long-press guide is a one-time heads-up: true until it has been asked for once, since
     * the caller shows it whenever this answers true.
     */
    public static boolean isLongPressHeadsUpActive(Context context)
    {
        SharedPreferences prefs = MibenexUtils.defaultSharedPrefs(context);
        // A missing key counts as not yet shown.
        boolean active = !prefs.getBoolean("BOOLEAN_LONG_PRESS_HEADS_UP_SHOWN", false);
        // Marked on the first call itself, so only the first call ever answers true.
        prefs.edit().putBoolean("BOOLEAN_LONG_PRESS_HEADS_UP_SHOWN", true).apply();
        return active;
    }
}
