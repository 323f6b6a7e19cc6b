/*
 * Decides when the app should be on or off, based on device activity. It owns a DeviceState and a
 * partial wake lock. Most events call evaluate, which waits out a 1500 ms debounce before asking
 * isDeviceActive. An active device runs enableApp, which acquires the lock and runs the active
 * callbacks. An inactive device schedules disableApp after the configured inactivity timeout, and
 * disableApp releases the lock and runs the single inactive callback.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.vkrbaseapp.VkrSettingsFragment;

import java.util.ArrayList;

/**
 * Manages disabling/enabling all app components.
 * Acts primarily as a listener manager.
 */
class LifecycleController {

    private static final long EVALUATION_DELAY = 1500; // ms time to wait before evaluating device state and modifying wake locks

    private boolean isDestroyed = false;

    private ArrayList<Runnable> onActiveDeviceEvaluatedList = new ArrayList<>();
    /**
     * A single slot, unlike the active list; each call to setInactiveDeviceEvaluatedCallback
     * replaces it.
     */
    private Runnable onInactiveDeviceEvaluated = null;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object, so all evaluations and disables run on that thread.
     */
    private Handler evaluationHandler = new Handler(), disableAppHandler = new Handler();

    private Context context;
    private VkrSharedPreferences vkrSharedPreferences;
    private BroadcastReceiver actionExecutedReceiver;
    private DeviceState deviceState;
    private PowerManager.WakeLock wakeLock;

    /**
     * Every event source funnels into evaluate(), except screen on, which enables the app
     * immediately without the debounce and drops any pending disable.
     */
    LifecycleController(Context context) {
        this.context = context;
        vkrSharedPreferences = new VkrSharedPreferences(context);
        deviceState = new DeviceState(context);
        // Everything else depends on the power manager. Without it, wakeLock stays null and no
        // listeners or receivers are registered, so no evaluation ever happens.
        if (MibenexUtils.powerManager(context) != null) {
            wakeLock = MibenexUtils.powerManager(context).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    MibenexUtils.isHuawei(context) ? "LocationManagerService" : context.getPackageName() + ".LifecycleController");
            deviceState.addScreenOnCallback(this::enableApp);
            deviceState.addScreenOffCallback(this::evaluate);
            deviceState.addMediaChangeCallback(this::evaluate);
            deviceState.addFlashlightOnCallback(this::evaluate);
            deviceState.addFlashlightOffCallback(this::evaluate);
            deviceState.addSoundRecStartCallback(this::evaluate);
            deviceState.addSoundRecStopCallback(this::evaluate);
            actionExecutedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    evaluate();
                }
            };
            MibenexUtils.registerReceiver(context, actionExecutedReceiver, new IntentFilter(ActionExecutor.ACTION_EXECUTED_BROADCAST));
            // The app starts in the on state, holding the lock, until the first evaluation decides
            // otherwise.
            acquireWakeLock();
        } else MibenexUtils.log("No power manager");
    }

    void destroy() {
        if(isDestroyed) return;
        isDestroyed = true;
        vkrSharedPreferences.destroy();
        deviceState.destroy();
        MibenexUtils.unregisterReceiver(context, actionExecutedReceiver);
        releaseWakeLock();
        // Clearing both handlers drops any pending evaluate_ or disableApp call. evaluate_ also
        // checks isDestroyed as a second guard.
        evaluationHandler.removeCallbacksAndMessages(null);
        disableAppHandler.removeCallbacksAndMessages(null);
    }

    private void acquireWakeLock() {
        try {
            // Wake locks are reference-counted by default, so the isHeld check keeps repeated
            // enables from stacking acquisitions that would each need their own release.
            if (wakeLock.isHeld()) return;
            // 12 * 60 * 60 * 1000 = 43,200,000 ms; the system drops the lock after 12 hours even
            // if it is never released.
            wakeLock.acquire(12 * 60 * 60 * 1000);
            MibenexUtils.log("Wakelock acquired");
        } catch (Exception e) {
            MibenexUtils.log("Failed to acquire wakelock");
        }
    }

    private void releaseWakeLock() {
        try {
            if (!wakeLock.isHeld()) return;
            wakeLock.release();
            MibenexUtils.log("Wakelock released");
        } catch (Exception e) {
            MibenexUtils.log("Failed to release wakelock");
        }
    }

    void addActiveDeviceEvaluatedCallback(Runnable call) {
        onActiveDeviceEvaluatedList.add(call);
    }

    void removeActiveDeviceEvaluatedCallback(Runnable call) {
        // Removes only the first equal occurrence; a Runnable that was added twice stays
        // registered once.
        onActiveDeviceEvaluatedList.remove(call);
    }

    private void evaluate() {
        if(isDestroyed) return;
        evaluationHandler.removeCallbacksAndMessages(null);
        // This is a debounce: each call cancels the pending run. For example, a media change at
        // t=0 ms and screen off at t=1000 ms give one evaluate_ at t=2500 ms.
        evaluationHandler.postDelayed(this::evaluate_, EVALUATION_DELAY);
    }

    private void evaluate_() {
        if(isDestroyed) return;
        if (!isDeviceActive()) {
            long timeout = VkrSettingsFragment.loadInactivityTimeout(vkrSharedPreferences);
            MibenexUtils.log("Disable app in " + timeout + "ms");
            // Each inactive evaluation restarts the disable countdown. With a 60000 ms timeout,
            // the app turns off 61.5 s after the last event.
            disableAppHandler.removeCallbacksAndMessages(null);
            disableAppHandler.postDelayed(this::disableApp, timeout);
        } else {
            enableApp();
        }
    }

    private void disableApp() {
        releaseWakeLock();
        MibenexUtils.log("App is off");
        // destroy clears this handler, so after destruction this never runs.
        if (onInactiveDeviceEvaluated != null) onInactiveDeviceEvaluated.run();
    }

    private void enableApp() {
        if(isDestroyed) return;
        // Cancelling the pending disable is what keeps a device that becomes active again from
        // being turned off.
        disableAppHandler.removeCallbacksAndMessages(null);
        acquireWakeLock();
        MibenexUtils.log("App is on");
        // Iterating over a copy lets a callback add or remove itself without a
        // ConcurrentModificationException.
        for (Runnable r: new ArrayList<>(onActiveDeviceEvaluatedList)) r.run();
    }

    private boolean isDeviceActive() {
        // Any single condition keeps the app on, and charging alone counts as activity.
        return MibenexUtils.isScreenOn(context)
                || MibenexUtils.isMediaPlaying(context)
                || deviceState.isFlashlightOn()
                || deviceState.isSoundRecOn()
                || MibenexUtils.isCharging(context);
    }

    void setInactiveDeviceEvaluatedCallback(Runnable call) {
        onInactiveDeviceEvaluated = call;
    }
}
