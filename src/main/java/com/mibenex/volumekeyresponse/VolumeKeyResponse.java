/*
 * Builds and owns the volume-key pipeline. Three reporters (broadcast, media session, and
 * screen-off/music polling) each call volumeChangeEvaluator.evaluateVolumeChange() when they see a
 * change. The evaluator uses the shared MediaVolumeChanger and hands its results to ActionCommand,
 * which drives ActionExecutor. Separately, a silent music player is played or stopped whenever the
 * screen turns on, turns off or the user unlocks. Outside callers only attach listeners to
 * ActionCommand through this class, and must call destroy() to tear every part down and unregister
 * the screen receivers.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.RunnableWithBoolean;
import com.mibenex.maselutils.SilentMusicPlayer;

/**
 * Root class for VKR. Controls all other parts and the communication between them.
 */
class VolumeKeyResponse {

    private Context context;

    private ActionExecutor actionExecutor;
    private ActionCommand actionCommand;
    private VolumeChangeEvaluator volumeChangeEvaluator;
    private VolumeChangeBroadcastReporter volumeChangeBroadcastReporter;
    private VolumeChangeScreenOffAndMusicPollingReporter screenOffAndMusicPollingReporter;
    private VolumeChangeMediaSessionReporter volumeChangeMediaSessionReporter;
    private VkrSharedPreferences vkrSharedPreferences;

    private SilentMusicPlayer silentMusicPlayer;

    /**
     * One MediaVolumeChanger instance is shared by ActionCommand, the evaluator and the media
     * session reporter. vkrSharedPreferences is created before setupSilentMusicOnLockScreen()
     * because the receivers registered there read it as soon as a screen event arrives.
     */
    VolumeKeyResponse(Context context, Notifier notifier, int serviceType, RunnableWithBoolean extremeVolumePreventedListener) {
        this.context = context;
        actionExecutor = new ActionExecutor(context, notifier);
        MediaVolumeChanger mediaVolumeChanger = new MediaVolumeChanger(context);
        actionCommand = new ActionCommand(context, actionExecutor, mediaVolumeChanger);
        volumeChangeEvaluator = new VolumeChangeEvaluator(context, mediaVolumeChanger, actionCommand);
        volumeChangeBroadcastReporter = new VolumeChangeBroadcastReporter(context, () -> volumeChangeEvaluator.evaluateVolumeChange());
        // The boolean argument is true only when serviceType equals
        // VkrStatus.ACCESSIBILITY_MASTER.
        volumeChangeMediaSessionReporter = new VolumeChangeMediaSessionReporter(
                context,
                mediaVolumeChanger,
                serviceType == VkrStatus.ACCESSIBILITY_MASTER,
                () -> volumeChangeEvaluator.evaluateVolumeChange());
        screenOffAndMusicPollingReporter = new VolumeChangeScreenOffAndMusicPollingReporter(context, () -> volumeChangeEvaluator.evaluateVolumeChange());
        // When the evaluator blocks an extreme volume, isMaxVolume goes to the caller's listener
        // if one was given, and the media session reporter is told in every case.
        volumeChangeEvaluator.setExtremeVolumePreventedListener(isMaxVolume -> {
            if (extremeVolumePreventedListener != null) {
                extremeVolumePreventedListener.run(isMaxVolume);
            }
            volumeChangeMediaSessionReporter.onExtremeVolumePrevented();
        });
        vkrSharedPreferences = new VkrSharedPreferences(context);
        setupSilentMusicOnLockScreen();

        MibenexUtils.log("VKR created");
    }

    /**
     * Destroys each component built in the constructor, then destroys the silent player and
     * unregisters the three screen receivers.
     */
    void destroy() {
        actionExecutor.destroy();
        actionCommand.destroy();
        volumeChangeEvaluator.destroy();
        volumeChangeBroadcastReporter.destroy();
        volumeChangeMediaSessionReporter.destroy();
        screenOffAndMusicPollingReporter.destroy();
        vkrSharedPreferences.destroy();
        destroySilentMusicOnLockScreen();

        MibenexUtils.log("VKR destroyed");
    }

    /**
     * All three receivers share one handler, so the player's state is recomputed on screen on,
     * screen off and unlock. Each receiver is stored in its field inside the call, before it is
     * registered, so destroySilentMusicOnLockScreen() can later find it.
     */
    private void setupSilentMusicOnLockScreen() {
        silentMusicPlayer = new SilentMusicPlayer();
        MibenexUtils.registerReceiver(
                context,
                silentMusicOnLockScreen_screenOnReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        silentMusicOnLockScreen_evaluate();
                    }
                },
                new IntentFilter(Intent.ACTION_SCREEN_ON));
        MibenexUtils.registerReceiver(
                context,
                silentMusicOnLockScreen_screenOffReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        silentMusicOnLockScreen_evaluate();
                    }
                },
                new IntentFilter(Intent.ACTION_SCREEN_OFF));
        MibenexUtils.registerReceiver(
                context,
                silentMusicOnLockScreen_userPresentReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        silentMusicOnLockScreen_evaluate();
                    }
                },
                new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    /**
     * Kept so the same receiver objects can be unregistered; they stay null until setup runs.
     */
    private BroadcastReceiver silentMusicOnLockScreen_screenOnReceiver,
            silentMusicOnLockScreen_screenOffReceiver,
            silentMusicOnLockScreen_userPresentReceiver;

    private void destroySilentMusicOnLockScreen() {
        silentMusicPlayer.destroy();
        // Only the screen-on receiver is checked; if it was never assigned, nothing is
        // unregistered, while the player above is destroyed either way.
        if (silentMusicOnLockScreen_screenOnReceiver == null) return;
        MibenexUtils.unregisterReceiver(context, silentMusicOnLockScreen_screenOnReceiver);
        MibenexUtils.unregisterReceiver(context, silentMusicOnLockScreen_screenOffReceiver);
        MibenexUtils.unregisterReceiver(context, silentMusicOnLockScreen_userPresentReceiver);
    }

    /**
     * Plays while the screen is on and the keyguard is locked, and plays while the screen is off
     * only if the stored preference is true (default false); every other case stops it. For
     * example, screen on and unlocked stops the player, and screen off with the preference unset
     * also stops it.
     */
    private void silentMusicOnLockScreen_evaluate() {
        if (MibenexUtils.isScreenOn(context) && MibenexUtils.keyguardManager(context).isKeyguardLocked()) {
            silentMusicPlayer.play();
        }
        else if (!MibenexUtils.isScreenOn(context) && vkrSharedPreferences.getBoolean(VkrSharedPreferences.BOOLEAN_USE_SCREEN_OFF_SILENT_MUSIC, false)){
            silentMusicPlayer.play();
        }
        else {
            silentMusicPlayer.stop();
        }
    }

    /**
     * The runnable becomes ActionCommand's bit-added listener; removeInputListener() clears it
     * again.
     */
    void setInputListener(Runnable inputListener) {
        actionCommand.setBitAddedListener(inputListener);
    }

    void removeInputListener() {
        actionCommand.removeOnBitAddedListener();
    }

    /**
     * Forwarded to ActionCommand, which holds the listener; this class keeps no copy of it.
     */
    void setBeforeActionExecutedListener(Runnable beforeActionExecutedListener) {
        actionCommand.setBeforeActionExecutedListener(beforeActionExecutedListener);
    }

    void removeBeforeActionExecutedListener() {
        actionCommand.removeBeforeActionExecutedListener();
    }

}
