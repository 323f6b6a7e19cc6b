/*
 * Writes preferences locally and reads them back from whichever VKR app wrote them most recently.
 * Each put stores the value together with a "<key>_timestamp" entry holding the write time in
 * milliseconds. Each get asks every package in a VkrAppList, through MibenexProvider, for that
 * timestamp and value. It returns the value with the newest timestamp, or the caller's default if
 * none qualifies. destroy() releases the app list once.
 */
package com.mibenex.volumekeyresponse;

import android.content.Context;

import com.mibenex.maselutils.MibenexProvider;
import com.mibenex.maselutils.MibenexUtils;

import java.util.ArrayList;
import java.util.Set;

public class VkrSharedPreferences {

    private Context context;
    private VkrAppList vkrAppList;
    private boolean isDestroyed = false;


    public VkrSharedPreferences(Context context, ArrayList<String> packages) {
        this.context = context;
        vkrAppList = new VkrAppList(context, packages);
    }

    public VkrSharedPreferences(Context context) {
        this(context, null);
    }

    public void destroy() {
        if(isDestroyed) return;
        vkrAppList.destroy();
        isDestroyed = true;
    }


    /**
     * WRITING
     */

    public static void putInt(Context context, String key, int value) {
        // The value and its timestamp go through one editor and one apply(), so they are stored
        // together. Every put method below follows the same pattern.
        MibenexUtils.defaultSharedPrefs(context)
                .edit()
                .putInt(key, value)
                .putLong(getTimestampKey(key), System.currentTimeMillis())
                .apply();
    }

    public static void putLong(Context context, String key, long value) {
        MibenexUtils.defaultSharedPrefs(context)
                .edit().putLong(key, value)
                .putLong(getTimestampKey(key), System.currentTimeMillis())
                .apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        MibenexUtils.defaultSharedPrefs(context)
                .edit().putBoolean(key, value)
                .putLong(getTimestampKey(key), System.currentTimeMillis())
                .apply();
    }

    public static void putFloat(Context context, String key, float value) {
        MibenexUtils.defaultSharedPrefs(context)
                .edit().putFloat(key, value)
                .putLong(getTimestampKey(key), System.currentTimeMillis())
                .apply();
    }

    public static void putString(Context context, String key, String value) {
        MibenexUtils.defaultSharedPrefs(context)
                .edit().putString(key, value)
                .putLong(getTimestampKey(key), System.currentTimeMillis())
                .apply();
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        MibenexUtils.defaultSharedPrefs(context)
                .edit().putStringSet(key, value)
                .putLong(getTimestampKey(key), System.currentTimeMillis())
                .apply();
    }


    /**
     * READING
     */
    private <T> T getValue(String key, T defaultValue, Class<T> valueClass) {
        T correctValue = null;
        // Starting at 0 means a timestamp of 0 or below is never accepted.
        long mostRecentTimestamp = 0;
        for(String appPackage : vkrAppList.getVkrAppPackages()) {
            Long timestamp = MibenexProvider.getValue(context, appPackage, "getSharedPreferenceLong", Long.class, getTimestampKey(key));
            // Only a strictly newer timestamp replaces the current choice, so on a tie the package
            // earlier in the list wins. For example, A at 100 with value 5 and B at 200 with value
            // 7 gives 7, but if both are at 200, A's 5 is kept.
            if(timestamp == null || timestamp <= mostRecentTimestamp) continue; // Skip the app if timestamp value is missing or too old
            T value = MibenexProvider.getValue(context, appPackage, getValueAppInterfaceMethodName(valueClass), valueClass, key);
            // A missing value skips the package without raising mostRecentTimestamp, so an older
            // package can still be chosen.
            if (value == null) continue;
            mostRecentTimestamp = timestamp;
            correctValue = value;
        }
        // This is also the result when the package list is empty or when no package has both a
        // timestamp and a value.
        if(correctValue == null) return defaultValue;
        else return correctValue;
    }

    public int getInt(String key, int defaultValue) {
        // The primitive default is boxed for getValue, and the result is unboxed back.
        return getValue(key, defaultValue, Integer.class);
    }

    public long getLong(String key, long defaultValue) {
        return getValue(key, defaultValue, Long.class);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getValue(key, defaultValue, Boolean.class);
    }

    public float getFloat(String key, float defaultValue) {
        return getValue(key, defaultValue, Float.class);
    }

    public String getString(String key, String defaultValue) {
        return getValue(key, defaultValue, String.class);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        // Passes the raw Set.class, which getValueAppInterfaceMethodName maps to the string-set
        // provider method.
        return getValue(key, defaultValue, Set.class);
    }


    /**
     * CONVENIENCE GETTERS
     */
    // Service types: 1 = notification listener service, 2 = accessibility service
    public int getPreferredServiceType() {
        // True maps to type 2 (accessibility), and false or unset maps to type 1 (notification
        // listener).
        return getBoolean(BOOLEAN_PREFER_STABILITY_IMPROVEMENT, false) ? 2 : 1;
    }

    public boolean useScreenOffAndMusicPolling() {
        // Defaults to false when no package has the key.
        return getBoolean(BOOLEAN_USE_SCREEN_OFF_AND_MUSIC_POLLING, false);
    }



    /**
     * SUPPORT METHODS
     */

    // Shared prefs keys whose value can be read by other apps
    public static final String INT_FLASHLIGHT_TIMEOUT_MINUTES = "INT_FLASHLIGHT_TIMEOUT_MINS";
    public static final String INT_INACTIVITY_TIMEOUT_MINUTES = "INT_INACTIVITY_TIMEOUT_MINUTES";
    public static final String BOOLEAN_USE_SCREEN_OFF_AND_MUSIC_POLLING = "BOOLEAN_USE_SCREEN_OFF_AND_MUSIC_POLLING";
    public static final String BOOLEAN_USE_SCREEN_OFF_SILENT_MUSIC = "BOOLEAN_USE_SCREEN_OFF_SILENT_MUSIC";

    /**
     * Read by getPreferredServiceType to choose between the two service types.
     */
    public static final String BOOLEAN_PREFER_STABILITY_IMPROVEMENT = "BOOLEAN_PREFER_STABILITY_IMPROVEMENT";




    private static String getTimestampKey(String sharedPreferenceKey) {
        // For example, "INT_INACTIVITY_TIMEOUT_MINUTES" becomes
        // "INT_INACTIVITY_TIMEOUT_MINUTES_timestamp", which getValue reads from each package as a
        // long.
        return sharedPreferenceKey + "_timestamp";
    }

    private String getValueAppInterfaceMethodName(Class valueClass) {
        // Maps the requested class to the provider method name that getValue passes to
        // MibenexProvider. The class must be one of the six listed here.
        if(valueClass == Integer.class) return "getSharedPreferenceInt";
        if(valueClass == Long.class) return "getSharedPreferenceLong";
        if(valueClass == Boolean.class) return "getSharedPreferenceBoolean";
        if(valueClass == Float.class) return "getSharedPreferenceFloat";
        if(valueClass == String.class) return "getSharedPreferenceString";
        if(valueClass == Set.class) return "getSharedPreferenceStringSet";
        return "Dead end";
    }

}
