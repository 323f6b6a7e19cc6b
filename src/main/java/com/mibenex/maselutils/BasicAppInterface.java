/*
 * Static getters that each read one value by key from the app's default shared preferences,
 * passing the expected boxed class to MibenexUtils.getSharedPrefValue, which does the lookup and
 * typing.
 */
package com.mibenex.maselutils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class BasicAppInterface {

    /**
     * The preferences object is fetched again on every call, and the result is boxed, so callers
     * get an Integer rather than an int.
     */
    public static Integer getSharedPreferenceInt(Context context, String key) {
        SharedPreferences sharedPrefs = MibenexUtils.defaultSharedPrefs(context);
        return MibenexUtils.getSharedPrefValue(sharedPrefs, key, Integer.class);
    }

    public static Long getSharedPreferenceLong(Context context, String key) {
        SharedPreferences sharedPrefs = MibenexUtils.defaultSharedPrefs(context);
        return MibenexUtils.getSharedPrefValue(sharedPrefs, key, Long.class);
    }

    public static Boolean getSharedPreferenceBoolean(Context context, String key) {
        SharedPreferences sharedPrefs = MibenexUtils.defaultSharedPrefs(context);
        return MibenexUtils.getSharedPrefValue(sharedPrefs, key, Boolean.class);
    }

    public static Float getSharedPreferenceFloat(Context context, String key) {
        SharedPreferences sharedPrefs = MibenexUtils.defaultSharedPrefs(context);
        return MibenexUtils.getSharedPrefValue(sharedPrefs, key, Float.class);
    }

    public static String getSharedPreferenceString(Context context, String key) {
        SharedPreferences sharedPrefs = MibenexUtils.defaultSharedPrefs(context);
        return MibenexUtils.getSharedPrefValue(sharedPrefs, key, String.class);
    }

    /**
     * Set.class carries no element type, so the Set<String> result type depends on how the value
     * was stored.
     */
    public static Set<String> getSharedPreferenceStringSet(Context context, String key) {
        SharedPreferences sharedPrefs = MibenexUtils.defaultSharedPrefs(context);
        return MibenexUtils.getSharedPrefValue(sharedPrefs, key, Set.class);
    }

}
