/*
 * Turns raw music-volume changes into command bits on an ActionCommand, telling single clicks
 * apart from long presses. evaluateVolumeChange compares the current STREAM_MUSIC volume with a
 * stored baseline and feeds one step per unit of difference into volumeChange, which keeps a
 * three-entry history of direction, time and prior volume. A detected long press starts an
 * inactivity wait on a Handler; each further step restarts that timer, and when it fires the
 * long-press bit is added. After each evaluation the volume may be pinned or pushed off max/min,
 * and the result becomes the new baseline. init resets that baseline on screen-on and after every
 * MediaVolumeChanger change.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.RunnableWithBoolean;

import java.util.ArrayList;

class VolumeChangeEvaluator {

    private Context context;
    private ActionCommand actionCommand;
    private long inactivityTimeBeforeWaitConsideredDone;
    private Runnable onWaitDone;
    private AudioManager audioManager;
    private final int minMusicVolume;
    private final int maxMusicVolume;
    /**
     * Volume that STREAM_MUSIC is forced back to while a long press is held; -1 means no pin.
     */
    private int holdVolume = -1;
    private MediaVolumeChanger mediaVolumeChanger;
    private Runnable afterVolumeChangeListener;
    /**
     * True only while the volume has stayed at max or min since the last init; once it moves off
     * both, it stays false until init runs again.
     */
    private boolean currentlyAllowVolumeExtremes = false;
    private RunnableWithBoolean extremeVolumePreventedListener = null;
    private boolean isWaitingForInactivity = false;
    private Handler inactivityHandler = new Handler();
    private BroadcastReceiver initOnScreenOnReceiver;
    /**
     * These three lists are filled and trimmed together by updateHistory, so the same index holds
     * one step's direction (true = up), time in ms and volume before the step; index 0 is the
     * oldest.
     */
    private ArrayList<Boolean> volumeChangesLast3 = new ArrayList<>();
    private ArrayList<Long> volumeChangeTimesLast3 = new ArrayList<>();
    private ArrayList<Integer> prevVolumesLast3 = new ArrayList<>();
    private int prevMusicVolume;
    /**
     * Upper bound in ms for the gap between the last two steps of a long press, and also the quiet
     * time that ends one.
     */
    private final static long MAX_DELTA_PRESS_TIME_FOR_LONG_PRESS = 150;

    VolumeChangeEvaluator(final Context context, MediaVolumeChanger mediaVolumeChanger, ActionCommand actionCommand) {

        this.context = context;
        this.actionCommand = actionCommand;
        this.mediaVolumeChanger = mediaVolumeChanger;

        audioManager = MibenexUtils.audioManager(context);
        minMusicVolume = MibenexUtils.getMinVolume(audioManager, AudioManager.STREAM_MUSIC);
        maxMusicVolume = MibenexUtils.getMaxVolume(audioManager, AudioManager.STREAM_MUSIC);

        init();

        // A change made through MediaVolumeChanger resets the baseline, so the next
        // evaluateVolumeChange measures from the volume that change left.
        afterVolumeChangeListener = () -> init();
        mediaVolumeChanger.addAfterVolumeChangeListener(afterVolumeChangeListener);

        setupInitOnScreenOn();

        // Nudges the volume off an extreme at startup; with no listener set yet, nothing is
        // notified. The nudged volume is then the baseline.
        preventVolumeExtremes(MibenexUtils.getVolume(audioManager, AudioManager.STREAM_MUSIC));
        init();
    }

    void destroy() {

        mediaVolumeChanger.removeAfterVolumeChangeListener(afterVolumeChangeListener);

        destroyInitOnScreenOn();

        // Drops a pending inactivity callback so no completion fires after destroy.
        inactivityHandler.removeCallbacksAndMessages(null);
    }

    private void init() {

        prevMusicVolume = MibenexUtils.getVolume(audioManager, AudioManager.STREAM_MUSIC);
        // Starting at max or min lets the volume stay there; starting elsewhere means a later
        // arrival at an extreme is pushed one step back.
        currentlyAllowVolumeExtremes = prevMusicVolume == maxMusicVolume || prevMusicVolume == minMusicVolume;
    }

    private void setupInitOnScreenOn() {

        initOnScreenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                init();
            }
        };
        MibenexUtils.registerReceiver(context, initOnScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    private void destroyInitOnScreenOn() {

        MibenexUtils.unregisterReceiver(context, initOnScreenOnReceiver);
    }

    void evaluateVolumeChange() {

        int currentMusicVolume = MibenexUtils.getVolume(audioManager, AudioManager.STREAM_MUSIC);

        // Each unit of difference counts as one step: going from 5 to 8 calls volumeChange three
        // times, all upward with previous volume 5. No difference means no step.
        int n = currentMusicVolume - prevMusicVolume;

        if (n == 0) return;

        boolean isIncreased = n > 0;

        for(int i=0;i<Math.abs(n);i++) volumeChange(isIncreased, prevMusicVolume);

        // The baseline is the volume modifyVolume leaves in place, so a volume it writes back is
        // not counted as a new change on the next call.
        prevMusicVolume = modifyVolume(currentMusicVolume);
    }

    private int modifyVolume(int currentVolume) {

        // While a long press is held, the volume is pinned to the level before the press
        if (holdVolume != -1) {

            MibenexUtils.setVolume(audioManager, AudioManager.STREAM_MUSIC, holdVolume, false);

            return holdVolume;
        }

        // Once extremes are no longer allowed, reaching max or min is undone here.
        if (!currentlyAllowVolumeExtremes(currentVolume)) {

            return preventVolumeExtremes(currentVolume);
        }

        return currentVolume;
    }

    /**
     * Moves the volume one step inward from max or min and tells the listener which end was hit
     * (true for max); other values come back unchanged. With min 0 and max 15, 15 becomes 14 and 0
     * becomes 1.
     */
    private int preventVolumeExtremes(int currentVolume) {

        if (currentVolume == maxMusicVolume) {

            MibenexUtils.setVolume(audioManager, AudioManager.STREAM_MUSIC, maxMusicVolume -1, false);

            if (extremeVolumePreventedListener != null) extremeVolumePreventedListener.run(true);

            return maxMusicVolume -1;
        }

        if (currentVolume == minMusicVolume) {

            MibenexUtils.setVolume(audioManager, AudioManager.STREAM_MUSIC, minMusicVolume +1, false);

            if (extremeVolumePreventedListener != null) extremeVolumePreventedListener.run(false);

            currentVolume = minMusicVolume +1;
        }

        return currentVolume;
    }

    private void volumeChange(boolean isIncreased, int prevVol) {

        // While a wait is running, steps only restart its timer and are not added to the history.
        if (isWaitingForInactivity) {

            reportVolumeActivity();

            return;
        }

        updateHistory(isIncreased, prevVol);

        if (detectLongPress()) {

            MibenexUtils.log("Caught long-press!");

            // The first two steps of the press were already added as clicks, so both bits are
            // removed and the press counts once.
            actionCommand.removeLastBit();
            actionCommand.removeLastBit();

            // Index 0 is read when the timer fires; steps during the wait are not recorded, so it
            // still holds the first step of the press.
            waitForInactivity(MAX_DELTA_PRESS_TIME_FOR_LONG_PRESS, () -> {

                completeLongPressDetected(volumeChangesLast3.get(0), prevVolumesLast3.get(0));
            });

            // The pin is set only if the long-press bit would start a mapped command; the volume
            // then returns to where it was before the first step.
            if (ongoingLongPressDetected(isIncreased)) holdVolume = prevVolumesLast3.get(0);

        } else if (detectVolumeSliderDragged()) {

            MibenexUtils.log("Caught volume-drag!");

            actionCommand.reset();

            waitForInactivity(750, () -> {

                completeVolumeSliderDragDetected();
            });

        } else {

            MibenexUtils.log("Caught click!");

            completeShortPressDetected(isIncreased, prevVol);
        }
    }

    private void waitForInactivity(long inactivityTimeBeforeWaitConsideredDone, Runnable onWaitDone) {

        // Only one wait exists at a time; a new call replaces the timeout and completion, and
        // reportVolumeActivity starts the first countdown.
        isWaitingForInactivity = true;
        this.inactivityTimeBeforeWaitConsideredDone = inactivityTimeBeforeWaitConsideredDone;
        this.onWaitDone = onWaitDone;

        reportVolumeActivity();
    }

    private void reportVolumeActivity() {

        // Clearing before posting makes every step restart the countdown, so the completion runs
        // only after a full quiet period.
        inactivityHandler.removeCallbacksAndMessages(null);

        inactivityHandler.postDelayed(() -> {

            waitDone();

        }, inactivityTimeBeforeWaitConsideredDone);
    }

    private void waitDone() {

        if (onWaitDone != null) onWaitDone.run();

        isWaitingForInactivity = false;
    }

    private boolean detectLongPress() {

        // A long press needs three steps in one direction with the first gap under 1000 ms and the
        // second under 150 ms. Times 0, 400, 500 give gaps 400 and 100, a long press; 0, 400, 600
        // give a second gap of 200, so the third step stays a click.
        if (volumeChangesLast3.size() < 3) return false;

        boolean isIncreased = volumeChangesLast3.get(0);

        for (Boolean b : volumeChangesLast3) if (b != isIncreased) return false;

        long t1 = volumeChangeTimesLast3.get(1) - volumeChangeTimesLast3.get(0);
        long t2 = volumeChangeTimesLast3.get(2) - volumeChangeTimesLast3.get(1);

        return t1 < 1_000 && t2 < MAX_DELTA_PRESS_TIME_FOR_LONG_PRESS;
    }

    private void updateHistory(boolean isIncreased, int prevVol) {

        // Removing index 0 from all three lists together keeps them aligned by position.
        if (volumeChangesLast3.size() == 3) {

            volumeChangesLast3.remove(0);
            volumeChangeTimesLast3.remove(0);
            prevVolumesLast3.remove(0);
        }

        volumeChangesLast3.add(isIncreased);
        volumeChangeTimesLast3.add(System.currentTimeMillis());
        prevVolumesLast3.add(prevVol);
    }

    private void completeShortPressDetected(boolean isVolUp, int prevVol) {

        // Clicks add bit 1 for up and 0 for down, together with the volume before the step.
        actionCommand.addBit(isVolUp ? 1 : 0, prevVol);
    }

    /**
     * Appends the long-press bit (3 up, 2 down) only to ask whether it starts a mapped command,
     * then removes it; completeLongPressDetected adds the real bit when the press ends. halt is
     * called on actionCommand in both cases.
     */
    private boolean ongoingLongPressDetected(boolean isIncreased) {

        actionCommand.addBit(isIncreased ? 3 : 2, -1);

        boolean isStart = actionCommand.isMappedCommandStart();

        actionCommand.removeLastBit();

        if (isStart) {

            Notifier.notify(context, "", 4);
        }

        actionCommand.halt();

        return isStart;
    }

    private void completeLongPressDetected(boolean isIncreased, int prevVol) {

        MibenexUtils.log("Complete long press");

        // Clearing the pin lets later evaluations keep the volume as the user leaves it.
        holdVolume = -1;

        int bitsToAdd = isIncreased ? 3 : 2;

        actionCommand.addBit(bitsToAdd, prevVol);
    }

    private void completeVolumeSliderDragDetected() {

        MibenexUtils.log("Complete slider drag");

        actionCommand.reset();
    }

    private boolean currentlyAllowVolumeExtremes(int currentMusicVolume) {

        // The flag can only go from true to false here, at the first volume off both extremes.
        currentlyAllowVolumeExtremes =
                currentlyAllowVolumeExtremes &&
                (currentMusicVolume == maxMusicVolume || currentMusicVolume == minMusicVolume);

        return currentlyAllowVolumeExtremes;
    }

    private boolean detectVolumeSliderDragged() {

        return false;
    }

    public void setExtremeVolumePreventedListener(RunnableWithBoolean extremeVolumePreventedListener) {

        this.extremeVolumePreventedListener = extremeVolumePreventedListener;
    }
}
