/*
 * Reports volume-key presses through a media session whose playback goes to a remote
 * VolumeProviderCompat, so adjust requests reach onAdjustVolume and then the observer. The session
 * is created at construction unless onlyWhenScreenOff is set and recreated on each screen-off
 * broadcast. When onlyWhenScreenOff is set, it is released on screen-on. The provider and
 * STREAM_MUSIC are kept in step as percentages in both directions: provider changes are written to
 * the stream, while MediaVolumeChanger changes and onExtremeVolumePrevented copy the stream back
 * into the provider.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.VolumeProviderCompat;

import com.mibenex.maselutils.MibenexUtils;

public class VolumeChangeMediaSessionReporter {

    private Context context;
    private VolumeProviderCompat volumeProvider;
    private MediaSessionCompat mediaSession;
    private Runnable observer;
    private BroadcastReceiver screenOffReceiver;
    private BroadcastReceiver screenOnReceiver;

    VolumeChangeMediaSessionReporter(Context context, MediaVolumeChanger mediaVolumeChanger, boolean onlyWhenScreenOff, Runnable observer) {

        this.context = context;
        this.observer = observer;

        if (!onlyWhenScreenOff) setupMediaSession();

        screenOffReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                setupMediaSession();
            }
        };
        screenOnReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (onlyWhenScreenOff) destroyMediaSession();
            }
        };

        mediaVolumeChanger.addAfterVolumeChangeListener(() -> {
            syncMediaSessionVolume();
        });

        MibenexUtils.registerReceiver(context, screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        MibenexUtils.registerReceiver(context, screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        MibenexUtils.log("VolumeChangeScreenOffMediaSessionReporter created");
    }

    private boolean isDestroyed = false;

    void destroy() {

        if (isDestroyed) return;
        isDestroyed = true;

        MibenexUtils.unregisterReceiver(context, screenOffReceiver);

        MibenexUtils.unregisterReceiver(context, screenOnReceiver);

        destroyMediaSession();

        extremeVolumePreventedDelayHandler.removeCallbacksAndMessages(null);

        MibenexUtils.log("VolumeChangeScreenOffMediaSessionReporter destroyed");
    }

    private final static long EXTREME_VOLUME_PREVENTED_DELAY = 100;
    private Handler extremeVolumePreventedDelayHandler = new Handler();
    private void _onExtremeVolumePrevented() {
        syncMediaSessionVolume();
    }
    public void onExtremeVolumePrevented() {
        syncMediaSessionVolume();
    }

    private void setupMediaSession() {

        // A fresh provider is built on each setup so its step count and start value match the
        // stream at that moment.
        setupVolumeProvider();

        // An earlier session is released before the new one replaces it, so only one is held at a
        // time.
        destroyMediaSession();

        mediaSession = new MediaSessionCompat(context, context.getPackageName());

        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1.0f).build());

        // Routing playback to the provider sends volume requests for this session to
        // onAdjustVolume and onSetVolumeTo instead of a local stream.
        mediaSession.setPlaybackToRemote(volumeProvider);

        // Marks this session as the app's own placeholder session
        Bundle bundle = new Bundle();
        bundle.putBoolean("VKR_FAKE_MEDIA_SESSION",true);
        mediaSession.setExtras(bundle);

        mediaSession.setActive(true);

        MibenexUtils.log("VolumeChangeScreenOffMediaSessionReporter active");
    }

    private void destroyMediaSession() {

        if (mediaSession == null) return;

        MibenexUtils.justTry(() -> { mediaSession.setActive(false); });
        MibenexUtils.justTry(() -> { mediaSession.release(); });

        mediaSession = null;

        MibenexUtils.log("VolumeChangeScreenOffMediaSessionReporter inactive");
    }

    private boolean syncAudioStreamVolume() {

        // With no session there is nothing to sync, which counts as success.
        if (mediaSession == null) return true;

        AudioManager audioManager = MibenexUtils.audioManager(context);

        double vol = volumeProvider.getCurrentVolume();
        double maxVol = volumeProvider.getMaxVolume();
        // Provider volume 7 of 15 gives 7/15*100 = 46.67, rounded to 47.
        int volPerc = (int)Math.round(vol / maxVol * 100);

        MibenexUtils.setVolumePercentage(audioManager, AudioManager.STREAM_MUSIC, volPerc, false);

        // Returns false when the stream, read back, does not hold the requested percentage.
        if (MibenexUtils.getVolumePercentage(audioManager, AudioManager.STREAM_MUSIC) != volPerc) return false;

        return true;
    }

    private void syncMediaSessionVolume() {

        if (mediaSession == null) return;

        AudioManager audioManager = MibenexUtils.audioManager(context);

        double volPerc = MibenexUtils.getVolumePercentage(audioManager, AudioManager.STREAM_MUSIC);
        // A stream at 40% with a provider maximum of 15 gives 6.0, so the provider shows 6.
        double vol = volPerc / 100 * volumeProvider.getMaxVolume();
        int v = (int)Math.round(vol);

        volumeProvider.setCurrentVolume(v);
    }

    private void setupVolumeProvider() {

        AudioManager audioManager = MibenexUtils.audioManager(context);

        int minVolume = MibenexUtils.getMinVolume(audioManager, AudioManager.STREAM_MUSIC);
        int maxVolume = MibenexUtils.getMaxVolume(audioManager, AudioManager.STREAM_MUSIC);

        // The provider's maximum is the stream's step count, and its start value is the stream's
        // current index.
        volumeProvider = new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE, MibenexUtils.getNVolumeSteps(audioManager, AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {

            @Override public void onAdjustVolume(int direction) {

                int stepSize = 1;
                int vol = getCurrentVolume();

                if (direction == AudioManager.ADJUST_RAISE) vol += stepSize;
                else if (direction == AudioManager.ADJUST_LOWER) vol -= stepSize;

                // Raising at the stream's max or lowering at its min leaves the value unchanged.
                vol = vol > maxVolume ? maxVolume : vol < minVolume ? minVolume : vol;

                setCurrentVolume(vol);

                boolean success = syncAudioStreamVolume();

                // If the stream did not take the percentage, the provider is set back from the
                // stream so the two agree.
                if (!success) syncMediaSessionVolume();

                // The observer runs on each adjust request, even when clamping left the volume
                // unchanged.
                observer.run();
            }

            @Override public void onSetVolumeTo(int volume) {

                setCurrentVolume(volume);

                // Absolute set requests update the provider and the stream but do not notify the
                // observer.
                syncAudioStreamVolume();
            }
        };
    }
}
