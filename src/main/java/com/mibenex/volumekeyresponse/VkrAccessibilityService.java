/*
 * Watches volume key presses as an accessibility service without consuming them, and reports them
 * through a VOLUME_CHANGED_ACTION broadcast limited to this package. On key down it records the
 * music volume and queues a broadcast in keyDownTaskEngine. On key up it cancels that queued
 * broadcast and posts one 100 ms later. It also schedules a fallback that changes the volume
 * itself when the press changed nothing. A VkrServiceManager is created on connect and released on
 * unbind; disableSelf is its force-stop action and extremeVolumePreventedListener is its
 * extreme-volume callback.
 */
package com.mibenex.volumekeyresponse;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.TaskEngine;

public class VkrAccessibilityService extends AccessibilityService {
    public static final String VOLUME_CHANGED_ACTION = "com.mibenex.volumekeyresponse.VkrAccessibilityService.VOLUME_CHANGED_ACTION";
    /**
     * Milliseconds after key release before the fallback compares the volume.
     */
    private static final long MANUAL_VOLUME_CHANGE_DELAY = 75;
    private VkrServiceManager serviceManager;
    private TaskEngine keyDownTaskEngine;
    private Handler broadcastVolumeChangeHandler;
    /**
     * Music volume read at the last key down; -1 until the first press.
     */
    private int beforeKeyDownVolume;
    private Handler manualVolumeChangeHandler;
    /**
     * Set by the extreme-volume callback and cleared on each key down, so it affects only the
     * press in progress.
     */
    private boolean extremeVolumePreventedFlag;

    public VkrAccessibilityService() {
        serviceManager = null;
        keyDownTaskEngine = new TaskEngine(100);
        broadcastVolumeChangeHandler = new Handler();
        beforeKeyDownVolume = -1;
        manualVolumeChangeHandler = new Handler();
        extremeVolumePreventedFlag = false;
    }

    @Override
    protected void onServiceConnected() {
        try{
            serviceManager = new VkrServiceManager(this, this::disableSelf, this::extremeVolumePreventedListener);
            MibenexUtils.log("Vkr ACCESSIBILITY SERVICE started: " + getPackageName());
        } catch (Exception e) {
            MibenexUtils.log("Fatal crash during vkr ACCESSIBILITY SERVICE init: " + MibenexUtils.getStackTrace(e));
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        try {
            // If construction failed in onServiceConnected, the manager is null here. That
            // exception is caught and logged too, so the cleanup below still runs.
            serviceManager.destroy();
            MibenexUtils.log("Vkr ACCESSIBILITY SERVICE destroyed: " + getPackageName());
        } catch (Exception e) {
            MibenexUtils.log("Fatal crash during vkr ACCESSIBILITY SERVICE destruction: " + MibenexUtils.getStackTrace(e));
        }
        keyDownTaskEngine.destroy();
        broadcastVolumeChangeHandler.removeCallbacksAndMessages(null);
        serviceManager = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        MibenexUtils.log("onAccessibilityEvent()");
    }

    @Override
    public void onInterrupt() {
        MibenexUtils.log("onInterrupt()");
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // During calls, communication and ringing, the keys are left to the system: no broadcast
        // and no fallback.
        if (notRelevantDeviceState()) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Drops any broadcast still queued from an earlier press.
                keyDownTaskEngine.removeAllTasks();
                keyDownTaskEngine.addTask(this::broadcastVolumeChange);

                beforeKeyDownVolume = MibenexUtils.getVolume(MibenexUtils.audioManager(this), AudioManager.STREAM_MUSIC);
                extremeVolumePreventedFlag = false;
                // Cancels the fallback of a previous release so it cannot act on this new press.
                manualVolumeChangeHandler.removeCallbacksAndMessages(null);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                keyDownTaskEngine.removeAllTasks();

                // broadcast a volume change shortly after the key is released, whether or not the volume actually changed
                broadcastVolumeChangeHandler.removeCallbacksAndMessages(null);
                broadcastVolumeChangeHandler.postDelayed(this::broadcastVolumeChange, 100);

                manualChangeIfNothingHappens(beforeKeyDownVolume, event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN);
            }
        }
        // Always false, so the key event still reaches the system and its normal volume change
        // happens.
        return false;
    }

    private void broadcastVolumeChange() {
        Intent intent = new Intent(VOLUME_CHANGED_ACTION);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private boolean notRelevantDeviceState() {
        AudioManager audioManager = MibenexUtils.audioManager(this);

        return audioManager.getMode() == AudioManager.MODE_IN_CALL
                || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION
                || audioManager.getMode() == AudioManager.MODE_RINGTONE;
    }

    // this method will perform the volume change "manually" if in a certain time frame no volume change was performed
    private void manualChangeIfNothingHappens(int beforeVolume, boolean isDown) {
        manualVolumeChangeHandler.removeCallbacksAndMessages(null);
        manualVolumeChangeHandler.postDelayed(() -> {
            // Example: volume is 5 at key down and still 5 after 75 ms, with no extreme-volume
            // callback. For volume down, ADJUST_LOWER then moves it to 4 and shows the volume UI.
            // Any other value, or a set flag, leaves it alone.
            if (MibenexUtils.getVolume(MibenexUtils.audioManager(this), AudioManager.STREAM_MUSIC) == beforeVolume && !extremeVolumePreventedFlag) {
                // execute a "manual" volume change if no change happend
                MibenexUtils.audioManager(this).adjustStreamVolume(AudioManager.STREAM_MUSIC, isDown ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
        }, MANUAL_VOLUME_CHANGE_DELAY);
    }

    static boolean isEnabled(Context context) {
        return MibenexUtils.isEnabledAccessibilityService(context, VkrAccessibilityService.class);
    }

    private void extremeVolumePreventedListener(boolean val) {
        // Any call sets the flag, whatever its boolean.
        extremeVolumePreventedFlag = true;
    }
}
