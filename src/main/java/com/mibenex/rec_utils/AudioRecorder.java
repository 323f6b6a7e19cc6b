/*
 * Records audio from a MediaRecorder into an MPEG-4 file and manages that file and the phone's
 * silence state around each recording. The constructor prepares and starts recording at once, and
 * the recorder field stays non-null exactly while recording. stopAndSave releases and nulls it;
 * after that, only rename and getName are meaningful. coldStart and the cold stop methods wrap
 * this lifecycle with settings read from and written to KeyValueStore: coldStart saves the current
 * DND filter or ringer mode before silencing, and the cold stops restore it. The static
 * notification helpers build, post and cancel the ongoing recording notification under one fixed
 * id.
 */
package com.mibenex.rec_utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    /**
     * Shared by showNotification and removeNotification, so cancel removes the same notification
     * that notify posted.
     */
    private final static int IN_REC_NOTIFICATION_ID = 46732;

    /**
     * Non-null only between a successful start and stopAndSave; isRecording relies on this.
     */
    private MediaRecorder recorder;
    private File outputFile;

    /**
     * Wall-clock milliseconds taken just before prepare(); coldStart stores it as the previous
     * recording's start time.
     */
    private long startTime;

    /**
     * Changes only on API 24 and above, because pause and resume do nothing on older versions.
     */
    private boolean isPaused = false;

    public AudioRecorder(File outputFile, int audioSourceID, AudioRecordingProfile recordingProfile) throws IOException {
        // Keeps a new recording from overwriting an existing file with the same name.
        this.outputFile = RecUtils.makeUnique(outputFile);

        // MediaRecorder needs this order: audio source, then output format, then encoder and its
        // options, then output file, then prepare and start. Calling these out of order throws
        // IllegalStateException.
        recorder = new MediaRecorder();
        // setAudioSource signals an unusable source with a RuntimeException; it is rethrown as
        // IOException so callers handle one checked type.
        try {
            recorder.setAudioSource(audioSourceID);
        } catch (RuntimeException e) {
            throw new IOException(Log.getStackTraceString(e));
        }
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(recordingProfile.encoder);
        // A value of -1 skips the setter, so MediaRecorder keeps its own default for that option.
        if(recordingProfile.bitRate != -1){
            recorder.setAudioEncodingBitRate(recordingProfile.bitRate);
        }
        if(recordingProfile.sampleRate != -1){
            recorder.setAudioSamplingRate(recordingProfile.sampleRate);
        }
        if(recordingProfile.noChannels != -1){
            recorder.setAudioChannels(recordingProfile.noChannels);
        }
        recorder.setOutputFile(this.outputFile.toString());

        startTime = System.currentTimeMillis();
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Removes the file prepare() may have created, so a failed start leaves no empty
            // recording behind, and frees the recorder.
            recorder.release();
            this.outputFile.delete();
            throw new IOException(Log.getStackTraceString(e));
        }

        RecUtils.log("rec to: " + this.outputFile);
        RecUtils.log("profile: " + recordingProfile);
    }

    /**
     * Finalizes and closes the file. Calling it when not recording, including a second call, does
     * nothing.
     */
    public void stopAndSave() {
        if (isRecording()) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The recording check must come first because stopAndSave nulls the recorder. The file is
     * moved only after stop has finished writing it.
     */
    public void stopAndTrash() {
        if (isRecording()) {
            stopAndSave();
            moveToTrash(outputFile);
        }
    }

    /**
     * The trash directory is found relative to the recording's own directory. makeUnique keeps an
     * earlier trashed file with the same name from being overwritten.
     */
    private void moveToTrash(File file) {
        File parentDir = file.getParentFile();
        File trashDir = RecUtils.getTrashDir(parentDir);
        file.renameTo(RecUtils.makeUnique(new File(trashDir, file.getName())));
    }

    /**
     * Pausing needs API 24. On older versions, or when not recording, the call does nothing and
     * isPaused stays false.
     */
    public void pause() {
        if (isRecording() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
            isPaused = true;
        }
    }

    public void resume() {
        if (isRecording() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
            isPaused = false;
        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Must be called while recording, since after stopAndSave the recorder field is null.
     */
    public void setOnErrorListener(MediaRecorder.OnErrorListener onErrorListener) {
        recorder.setOnErrorListener(onErrorListener);
    }


    public boolean isRecording() {
        return recorder != null;
    }


    public long getStartTime() {
        return startTime;
    }

    /**
     * Keeps the recording extension and the same directory, and makeUnique picks a free name if
     * one is taken. outputFile is updated only after renameTo succeeds, so after a failure getName
     * still reports the old name.
     */
    public void rename(String name) {
        if (!outputFile.exists()) throw new RuntimeException("Call after stopAndSave()");

        File newFile = RecUtils.makeUnique(new File(outputFile.getParent(),
                name + RecUtils.getRecFileExtension()));
        if (!outputFile.renameTo(newFile)) throw new RuntimeException("Renaming failed");
        outputFile = newFile;
    }

    /**
     * Returns the current file name without its extension, reflecting any rename.
     */
    public String getName() {
        return RecUtils.removeExtension(outputFile.getName());
    }

    /**
     * Builds the ongoing notification, which opens a fixed activity component in another package
     * when tapped. On API 26+ a channel must exist before posting, so it is created on each call;
     * creating a channel whose id already exists adds no duplicate.
     */
    public static Notification createNotification(Context context) {
        Intent notificationIntent = new Intent();
        notificationIntent.setComponent(new ComponentName("com.mibenex.thesoundrecorder2", "com.mibenex.thesoundrecorder2.MainActivity"));
        // NEW_TASK lets the activity start from a non-activity context; SINGLE_TOP reuses it if it
        // is already on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_IMMUTABLE supplies the mutability flag that API 31 and above require for a
        // PendingIntent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "RECORDING_NOTIFICATION_CHANNEL_ID";
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, "Sound recording", NotificationManager.IMPORTANCE_DEFAULT);
            // A zero vibration pattern and a null sound keep the channel quiet while recording.
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // This channel id must match the one created above, or the notification is not shown on
        // API 26+. setOngoing stops the user from swiping it away.
        return new NotificationCompat.Builder(context, "RECORDING_NOTIFICATION_CHANNEL_ID")
                .setSmallIcon(R.drawable.mic_24dp)
                .setContentTitle("Recording...")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{0})
                .setSound(null)
                .setOngoing(true)
                .build();
    }

    public static void showNotification(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(IN_REC_NOTIFICATION_ID, createNotification(context));
    }

    public static void removeNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(IN_REC_NOTIFICATION_ID);
    }

    /**
     * Starts a recording from stored settings: save directory, next name, audio source and
     * quality. If the recorder fails to start, the user sees a toast, the trace is logged and the
     * IOException is rethrown. Nothing after the constructor then runs, so the device is not
     * silenced.
     */
    public static AudioRecorder coldStart(Context context) throws IOException {
        AudioRecorder recorder;

        File outputDir = KeyValueStore.getSaveDirectory(context);
        String filename = KeyValueStore.getNextRecName(context) + RecUtils.getRecFileExtension();
        File outputFile = RecUtils.makeUnique(new File(outputDir, filename));
        int audioSourceID = KeyValueStore.getAudioSource(context);
        AudioRecordingProfile recordingProfile = KeyValueStore.getAudioRecordingProfile(context);
        try {
            recorder = new AudioRecorder(outputFile, audioSourceID, recordingProfile);
        } catch (IOException e) {
            RecUtils.toast(context, "Couldn't start recording");
            RecUtils.log(Log.getStackTraceString(e));
            throw e;
        }
        // An error from MediaRecorder ends the recording through coldStopAndSave. The file is
        // saved, silencing is undone and the name is reset, just as after a normal stop.
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                RecUtils.toast(context, "Recording stopped unexpectedly");
                recorder.coldStopAndSave(context);
            }
        });

        // Silencing happens only after the recorder has started, so a failed start leaves the
        // phone's mode untouched.
        silenceDevice(context);
        // Stores the name actually used, which makeUnique may have changed. coldStopAndSave later
        // renames only if the stored name differs from the file's, for example when the name is
        // edited during recording.
        KeyValueStore.setNextRecName(context, RecUtils.removeExtension(outputFile.getName()));
        KeyValueStore.setPrevRecStartTime(context, recorder.getStartTime());
        KeyValueStore.setPrevRecFileName(context, outputFile.getName());
        RecUtils.log("Rec started");
        return recorder;
    }

    /**
     * stopAndSave finalizes the file before any rename. Errors from reading the name or renaming
     * are only logged, so the toast and the reset still happen. Afterwards the next name returns
     * to the default for the following recording.
     */
    public void coldStopAndSave(Context context) {
        if (isRecording()) {
            stopAndSave();
            revertSilence(context);
            try {
                String nextRecName = KeyValueStore.getNextRecName(context);
                if (!nextRecName.equals(getName())) {
                    rename(nextRecName);
                }
            } catch (IOException | RuntimeException e) {
                RecUtils.log("Failed to rename rec");
            }
            RecUtils.toast(context, "Recording saved: " + getName());
            try {
                KeyValueStore.setNextRecName(context, RecUtils.getDefaultRecName(context));
            } catch (IOException e) {
                RecUtils.log("Failed to set default rec-name");
            }
        }
    }

    /**
     * Stops, moves the file to trash, then undoes silencing. Unlike coldStopAndSave, it leaves the
     * stored next name unchanged.
     */
    public void coldStopAndTrash(Context context) {
        if (isRecording()) {
            stopAndTrash();
            revertSilence(context);
        }
    }


    /**
     * API 23+ uses the notification interruption filter (Do Not Disturb); older versions fall back
     * to the ringer mode.
     */
    private static void silenceDevice(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            saveAndSetInterruptionFilter(context);
        }
        else {
            saveAndSetRingerMode(context);
        }
    }

    private static void revertSilence(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            restoreInterruptionFilter(context);
        } else {
            restoreRingerMode(context);
        }
    }

    /**
     * The current filter is saved even when silencing is off, so restore always has a value. DND
     * is turned on only if the setting is on and RecUtils reports the permission.
     */
    private static void saveAndSetInterruptionFilter(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        KeyValueStore.setNotificationFilterBeforePrevRecStart(
                context, mNotificationManager.getCurrentInterruptionFilter());

        if (KeyValueStore.getSilentWhileRecording(context)) {
            if (RecUtils.hasSilenceDevicePermission(context)) {
                RecUtils.setDnd(mNotificationManager, true);
            }
        }
    }


    /**
     * Acts only when silencing is enabled and the filter is currently PRIORITY, so a filter the
     * user changed during recording is kept. A saved UNKNOWN turns DND off instead of restoring a
     * value; a failed read gives ALL.
     */
    private static void restoreInterruptionFilter(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        if (KeyValueStore.getSilentWhileRecording(context)) {
            NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            int prevInterruptionFilter = KeyValueStore.getNotificationFilterBeforePrevRecStart(context);
            if (mNotificationManager.getCurrentInterruptionFilter() ==
                    NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
                if (prevInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN) {
                    mNotificationManager.setInterruptionFilter(prevInterruptionFilter);
                } else {
                    RecUtils.setDnd(mNotificationManager, false);
                }
            }
        }
    }

    /**
     * Pre-API-23 counterpart of saveAndSetInterruptionFilter: saves the ringer mode, then switches
     * to silent if the setting is on and permission is granted.
     */
    private static void saveAndSetRingerMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        KeyValueStore.setRingerModeBeforePrevRecStart(context, audioManager.getRingerMode());
        if (KeyValueStore.getSilentWhileRecording(context)) {
            if (RecUtils.hasSilenceDevicePermission(context)) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        }
    }

    /**
     * Restores the saved mode only while the ringer is still silent. If the saved mode can't be
     * read, RINGER_MODE_NORMAL is used.
     */
    private static void restoreRingerMode(Context context) {
        if (!KeyValueStore.getSilentWhileRecording(context)) return;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int prevRingerMode = KeyValueStore.getRingerModeBeforePrevRecStart(context);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            audioManager.setRingerMode(prevRingerMode);
        }
    }
}
