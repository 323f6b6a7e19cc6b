/*
 * Reads and writes named settings and recording state through a content provider at a fixed URI,
 * with every value carried as a string. getEntry sends the key as the query selection and reads
 * the value back from the first column's name. setEntry sends "key:value" as the update selection.
 * Typed entry classes convert values to and from text. Most public getters supply a default when a
 * read fails, while the previous-recording getters pass the IOException on. AudioRecorder uses
 * this to choose the directory, name and quality and to save and restore the phone's silence
 * state.
 */
package com.mibenex.rec_utils;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class KeyValueStore {

    // Prev:
    private static LongEntry prevRecStartTime = new LongEntry("prevRecStartTime");
    private static StringEntry prevRecFileName = new StringEntry("prevRecFileName");
    // Phone prefs:
    private static IntEntry notificationFilterBeforePrevRecStart = new IntEntry("notificationFilterBeforePrevRecStart");
    private static IntEntry ringerModeBeforePrevRecStart = new IntEntry("ringerModeBeforePrevRecStart");
    private static BooleanEntry almightyVolumeKeysIsRecording = new BooleanEntry("almightyVolumeKeysIsRecording");
    private static StringEntry nextRecName = new StringEntry("nextRecName");
    // settings prefs:
    private static StringEntry saveDirectory = new StringEntry("Preference_saveDirectory");
    private static StringEntry recordingQuality = new StringEntry("ListPreference_recordingQuality");
    private static BooleanEntry silentWhileRecording = new BooleanEntry("SwitchPreference_silentWhileRecording");


    /**
     * Every read and write goes to this one provider address.
     */
    private final static Uri CONTENT_PROVIDER_URI =
            Uri.parse("content://com.mibenex.thesoundrecorder2.KeyValueStoreContentProvider");

    /**
     * Any failure, including a null cursor or an unreachable provider, comes out as one
     * IOException whose message begins "Content provider dead?".
     */
    private static String getEntry(Context context, String key) throws IOException {
        try {
            Cursor cursor = context.getContentResolver()
                    .query(CONTENT_PROVIDER_URI, null, key, null, null);

            if (cursor == null) throw new IOException("Value not present of key: " + key);

            // The provider returns the value as the name of the first column
            String value = cursor.getColumnName(0);
            cursor.close();
            return value;
        } catch (Exception e) {
            throw new IOException("Content provider dead? : " + e.toString());
        }
    }

    /**
     * The key and value are joined with a colon into the selection, and the ContentValues stay
     * empty, so the value travels only in that string. Failures are logged, not thrown, so callers
     * can't tell whether a write took effect.
     */
    public static void setEntry(Context context, String key, String value) {
        String selection = key + ":" + value;
        try {
            context.getContentResolver()
                    .update(CONTENT_PROVIDER_URI, new ContentValues(), selection, null);
        } catch (Exception e) {
            RecUtils.log("Content provider dead? : " + e.toString());
        }
    }

    /**
     * Entries:
     * ************************************************************************************
     */

    public static void setPrevRecStartTime(Context context, long time) {
        prevRecStartTime.set(context, time);
    }

    public static long getPrevRecStartTime(Context context) throws IOException {
        return prevRecStartTime.get(context);
    }

    public static void setPrevRecFileName(Context context, String name) {
        prevRecFileName.set(context, name);
    }

    public static String getPrevRecFileName(Context context) throws IOException {
        return prevRecFileName.get(context);
    }

    public static void setNotificationFilterBeforePrevRecStart(Context context, int filter) {
        notificationFilterBeforePrevRecStart.set(context, filter);
    }

    /**
     * Below API 23 there is no interruption filter, so UNKNOWN is returned. A failed read gives
     * ALL, which restoreInterruptionFilter then applies.
     */
    public static int getNotificationFilterBeforePrevRecStart(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
        try {
            return notificationFilterBeforePrevRecStart.get(context);
        } catch (IOException e) {
            return NotificationManager.INTERRUPTION_FILTER_ALL;
        }
    }

    public static void setRingerModeBeforePrevRecStart(Context context, int mode) {
        ringerModeBeforePrevRecStart.set(context, mode);
    }

    /**
     * Falls back to RINGER_MODE_NORMAL when nothing can be read.
     */
    public static int getRingerModeBeforePrevRecStart(Context context) {
        try {
            return ringerModeBeforePrevRecStart.get(context);
        } catch (IOException e) {
            return AudioManager.RINGER_MODE_NORMAL;
        }
    }

    public static void setAlmightyVolumeKeysIsRecording(Context context, boolean isRec) {
        almightyVolumeKeysIsRecording.set(context, isRec);
    }

    /**
     * Reads as false when the value can't be read.
     */
    public static boolean almightyVolumeKeysIsRecording(Context context) {
        try {
            return almightyVolumeKeysIsRecording.get(context);
        } catch (IOException e) {
            return false;
        }
    }

    public static void setNextRecName(Context context, String name) {
        nextRecName.set(context, name);
    }

    /**
     * Falls back to RecUtils.getDefaultRecName when no name can be read; only that fallback can
     * still throw IOException.
     */
    public static String getNextRecName(Context context) throws IOException {
        try {
            return nextRecName.get(context);
        } catch (IOException e) {
            return RecUtils.getDefaultRecName(context);
        }
    }

    /**
     * Throws if write permission is missing or external storage isn't writable. With no stored
     * directory, the default is a folder named "The Sound Recorder" at the external storage root,
     * and the directory is created if missing.
     */
    public static File getSaveDirectory(Context context) throws IOException {
        if (!RecUtils.hasWriteExternalStoragePermission(context) || !RecUtils.isExternalStorageWritable()) {
            throw new IOException("Can't access save dir");
        }

        File saveDir;
        try {
            saveDir = new File(saveDirectory.get(context));
        } catch (IOException e) { // If not specified. Set default
            saveDir = new File(Environment.getExternalStorageDirectory(), "The Sound Recorder");
        }
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        return saveDir;
    }

    public static void setSaveDirectory(Context context, File saveDir) {
        saveDirectory.set(context, saveDir.toString());
    }

    /**
     * Maps the stored strings "low", "mid" and "high" to the quality enum. An unreadable value
     * defaults to HIGH, while any other stored string throws RuntimeException.
     */
    public static AudioRecordingProfile getAudioRecordingProfile(Context context) {
        String recordingQuality;
        try {
            recordingQuality = KeyValueStore.recordingQuality.get(context);
        } catch (IOException e) {
            RecUtils.log(e.toString());
            return new AudioRecordingProfile(AudioRecordingProfile.Quality.HIGH); // Default
        }
        if (recordingQuality.equals("low")) {
            return new AudioRecordingProfile(AudioRecordingProfile.Quality.LOW);
        }
        if (recordingQuality.equals("mid")) {
            return new AudioRecordingProfile(AudioRecordingProfile.Quality.MID);
        }
        if (recordingQuality.equals("high")) {
            return new AudioRecordingProfile(AudioRecordingProfile.Quality.HIGH);
        }
        throw new RuntimeException("Dead end");
    }

    /**
     * Silencing is off unless the setting can be read and parses as true.
     */
    public static boolean getSilentWhileRecording(Context context) {
        try {
            return silentWhileRecording.get(context);
        } catch (IOException e) {
            RecUtils.log(e.toString());
            return false; // Default
        }
    }

    public static void setSilentWhileRecording(Context context, boolean value) {
        silentWhileRecording.set(context, value);
    }

    /**
     * Ignores the context and stored data; recordings always use the microphone source.
     */
    public static int getAudioSource(Context context) {
        return MediaRecorder.AudioSource.MIC;
    }


    /**
     * String entry:
     * ************************************************************************************
     */

    private static class StringEntry {

        /**
         * The provider key this entry reads and writes; the other entry types wrap a StringEntry
         * with the same key.
         */
        private String key;

        private StringEntry(String key) {
            this.key = key;
        }

        private String get(Context context) throws IOException {
            return getEntry(context, key);
        }

        private void set(Context context, String value) {
            setEntry(context, key, value);
        }
    }


    /**
     * Long entry:
     * ************************************************************************************
     */

    private static class LongEntry {
        private StringEntry stringEntry;

        private LongEntry(String key) {
            stringEntry = new StringEntry(key);
        }

        /**
         * Longs are stored as decimal text. Long.parseLong throws NumberFormatException, not
         * IOException, if the stored text isn't a number.
         */
        private long get(Context context) throws IOException {
            return Long.parseLong(stringEntry.get(context));
        }

        private void set(Context context, long value) {
            stringEntry.set(context, "" + value);
        }
    }

    /**
     * Int Entry:
     * ************************************************************************************
     */

    private static class IntEntry {
        private StringEntry stringEntry;

        private IntEntry(String key) {
            stringEntry = new StringEntry(key);
        }

        /**
         * Ints are stored as decimal text. Integer.parseInt throws NumberFormatException, not
         * IOException, on non-numeric text.
         */
        private int get(Context context) throws IOException {
            return Integer.parseInt(stringEntry.get(context));
        }

        private void set(Context context, int value) {
            stringEntry.set(context, "" + value);
        }
    }

    /**
     * boolean entry:
     * ************************************************************************************
     */

    private static class BooleanEntry {
        private StringEntry stringEntry;

        private BooleanEntry(String key) {
            stringEntry = new StringEntry(key);
        }

        /**
         * Boolean.parseBoolean returns true only for "true" in any letter case; any other text
         * reads as false without an exception.
         */
        private boolean get(Context context) throws IOException {
            return Boolean.parseBoolean(stringEntry.get(context));
        }

        private void set(Context context, boolean value) {
            stringEntry.set(context, "" + value);
        }
    }
}
