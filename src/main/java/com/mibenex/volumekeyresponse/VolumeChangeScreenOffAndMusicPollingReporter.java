/*
 * Runs the observer repeatedly through a TaskEngine built with POLLING_DELTA, but only while the
 * screen is off, media is playing and a stored preference enables it. Screen-on, screen-off and
 * audio playback configuration changes each trigger a re-check. When all three conditions hold, a
 * re-check starts a fresh engine; otherwise it destroys the running one. destroy stops any engine
 * and removes all three listeners.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.TaskEngine;

import java.util.List;

public class VolumeChangeScreenOffAndMusicPollingReporter {

    private TaskEngine taskEngine;
    private static final long POLLING_DELTA = 60;
    private Context context;
    private BroadcastReceiver screenOnReceiver;
    private BroadcastReceiver screenOffReceiver;
    private AudioManager.AudioPlaybackCallback playbackCallback;
    private Runnable observer;

    VolumeChangeScreenOffAndMusicPollingReporter(Context context, Runnable observer) {

        this.context = context;
        this.observer = observer;

        screenOnReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                evaluateScreenOffAndMusic();
            }
        };
        screenOffReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                evaluateScreenOffAndMusic();
            }
        };

        playbackCallback = new AudioManager.AudioPlaybackCallback() {

            @Override
            public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {

                evaluateScreenOffAndMusic();
            }
        };

        MibenexUtils.registerReceiver(context, screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        MibenexUtils.registerReceiver(context, screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // A null handler makes playback callbacks arrive on the main thread, alongside the
        // broadcast receivers.
        MibenexUtils.audioManager(context).registerAudioPlaybackCallback(playbackCallback, null);
    }

    private boolean isDestroyed = false;

    void destroy() {

        if (isDestroyed) return;
        isDestroyed = true;

        if (taskEngine != null) taskEngine.destroy();

        MibenexUtils.unregisterReceiver(context, screenOnReceiver);
        MibenexUtils.unregisterReceiver(context, screenOffReceiver);
        MibenexUtils.audioManager(context).unregisterAudioPlaybackCallback(playbackCallback);
    }

    private boolean usePolling() {

        // The preference is read on every check, so a change takes effect at the next screen or
        // playback event.
        VkrSharedPreferences preferences = new VkrSharedPreferences(context);
        boolean b = preferences.getBoolean(VkrSharedPreferences.BOOLEAN_USE_SCREEN_OFF_AND_MUSIC_POLLING, false);
        preferences.destroy();
        return b;
    }

    // Polls for volume changes only while the screen is off and media is playing
    private void evaluateScreenOffAndMusic() {

        if (!MibenexUtils.isScreenOn(context) && MibenexUtils.isMediaPlaying(context) && usePolling()) {

            // A re-check while the conditions still hold replaces the engine instead of adding a
            // second one, so only one poller runs.
            if (taskEngine != null) taskEngine.destroy();

            taskEngine = new TaskEngine(POLLING_DELTA);

            taskEngine.addTask(observer);

            taskEngine.start();

            MibenexUtils.log("VolumeChangeScreenOffAndMusicPollingReporter STARTED");

        } else if (taskEngine != null) {

            // Runs when any condition fails; the null check makes repeated stops do nothing.
            taskEngine.destroy();

            taskEngine = null;

            MibenexUtils.log("VolumeChangeScreenOffAndMusicPollingReporter STOPPED");
        }
    }
}
