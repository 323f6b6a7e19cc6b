/*
 * Runs the foreground side of whichever VKR service is master. The constructor creates a Notifier
 * and a RunningVkrServiceManager, registers a screen-on receiver that can rebuild the running
 * manager, and starts the service in the foreground. getMasterStatus decides the master from the
 * two services' enabled checks and per-service force-stop flags stored in default shared
 * preferences. forceStop sets a flag and broadcasts so that running services re-check it. The
 * static newVkrMasterRequest methods drive activation from the UI by clearing a flag or by
 * enabling and rebinding the listener, then report the outcome through callbacks, optionally with
 * guidance dialogs.
 */
package com.mibenex.volumekeyresponse;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.RunnableWithBoolean;
import com.mibenex.maselutils.SpecialPermissionRequestReturnService;
import com.mibenex.volumekeyresponse.vkrbaseapp.ActivateNotificationListenerActivity;

public class VkrServiceManager {

    private final Service service;
    private final Notifier notifier;
    private RunningVkrServiceManager runningVkrServiceManager;
    private final BroadcastReceiver screenOnReceiver;
    private boolean isDestroyed = false;

    VkrServiceManager(Service service, Runnable forceStopListener, RunnableWithBoolean extremeVolumePreventedListener) {
        this.service = service;
        notifier = new Notifier(service);


        // Service timeout: Destroys the running vkr manager
        Runnable timeout = () -> {
            // Nulling the field is what lets the screen-on receiver build a fresh manager on the
            // next screen-on.
            runningVkrServiceManager.destroy();
            runningVkrServiceManager = null;
            MibenexUtils.log("RunningVkrServiceManager TIMED-OUT and DESTROYED");
        };

        // Force stop service: Attempt to run the force-stop listener, then take down this manager as well
        Runnable forceStopService = () -> {
            // A failing listener is only logged, so this manager is destroyed either way.
            try { forceStopListener.run();}
            catch(Exception e) {MibenexUtils.log("Fail to force stop service");}
            destroy();
        };

        // Both callbacks are shared with every manager that the screen-on receiver creates later.
        runningVkrServiceManager = new RunningVkrServiceManager(service, forceStopService, timeout, notifier, extremeVolumePreventedListener);
        MibenexUtils.log("RunningVkrServiceManager CREATED");
        screenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebuilds the running manager on screen-on either when it is gone after a timeout
                // or when no service is master, for example after a force-stop flag was set.
                if(runningVkrServiceManager == null || VkrServiceManager.getMasterStatus(service) == VkrStatus.NO_MASTER) {
                    if(runningVkrServiceManager != null) runningVkrServiceManager.destroy();    // Destroy any existing running manager (just to be 100% sure)
                    runningVkrServiceManager = new RunningVkrServiceManager(service, forceStopService, timeout, notifier, extremeVolumePreventedListener);
                    MibenexUtils.log("RunningVkrServiceManager CREATED");
                }
            }
        };
        MibenexUtils.registerReceiver(service, screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        // Called from the constructor, so the hosting service enters the foreground as soon as the
        // manager exists.
        requestForeground(service);
        VkrStatus.notifyChange(service);
    }


    void destroy() {
        // The flag is set before any teardown, so a second call, including one reached through the
        // force-stop path, returns immediately.
        if(isDestroyed) return;
        isDestroyed = true;
        notifier.destroy();
        if(runningVkrServiceManager != null) runningVkrServiceManager.destroy();   // May already be gone after a timeout
        MibenexUtils.unregisterReceiver(service, screenOnReceiver);
        VkrStatus.notifyChange(service);
    }


    /**
     * SUPPORT METHODS
     */
    // Service types: 1 = notification listener service, 2 = accessibility service
    public static int getMasterStatus(Context context) {
        // The notification listener is checked first, so when both services are enabled and
        // neither is force-stopped, the listener is master.
        if(VkrNotificationListenerService.isEnabled(context)
                && !getForceStopFlag(context, 1)) {
            return VkrStatus.NOTIFICATION_LISTENER_MASTER;
        }
        else if(VkrAccessibilityService.isEnabled(context)
                && !getForceStopFlag(context, 2)) {
            return VkrStatus.ACCESSIBILITY_MASTER;
        }
        else return VkrStatus.NO_MASTER;
    }


    // Method to force-stop this service.
    public static void forceStop(Context context, int masterService) {
        // The force-stop is implemented as follows:
        // A force-stop flag is set in shared prefs
        // A broadcast is sent out, for the services to evaluate the force-stop
        setForceStopFlag(context, masterService, true);
        // The flag is written before the broadcast, so services that re-evaluate on receiving it
        // can read the new value.
        context.sendBroadcast(new Intent(RunningVkrServiceManager.EVALUATE_FORCE_STOP));
    }


    private static String getForceStopFlagKey(int service) {
        // Only types 1 and 2 are valid. For example, 2 gives "FORCE_STOP_SERVICE_FLAG_2", and any
        // other value throws.
        if(!(service == 1 || service == 2)) throw new RuntimeException("Bad service-type");
        return "FORCE_STOP_SERVICE_FLAG_" + service;
    }

    static void setForceStopFlag(Context context, int service, boolean forceStop) {
        MibenexUtils.defaultSharedPrefs(context).edit().putBoolean(getForceStopFlagKey(service), forceStop).apply();
    }

    static boolean getForceStopFlag(Context context, int service) {
        // Defaults to true: a service whose flag was never written counts as force-stopped. So
        // getMasterStatus returns NO_MASTER until an activation request clears the flag.
        return MibenexUtils.defaultSharedPrefs(context).getBoolean(getForceStopFlagKey(service), true);
    }




    /**
     * A fixed id, so each startForeground call reuses the same notification slot.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 6664867;
    private void requestForeground(Service service) {
        String notificationChannelId = "VKR_SERVICE_NOTIFICATION_CHANNEL_ID";
        // Low importance, and the VISIBILITY_SECRET set below keeps the notification off the lock
        // screen.
        NotificationChannel chan = new NotificationChannel(notificationChannelId, "Monitor service (Hide me!)", NotificationManager.IMPORTANCE_LOW);
        chan.setDescription("This notification is necessary to ensure stability of the monitor service. But you can simply hide it if you like, just switch the toggle.");
        service.getSystemService(NotificationManager.class).createNotificationChannel(chan);
        Notification notification = new NotificationCompat.Builder(service, notificationChannelId)
                .setSmallIcon(R.drawable.avk_notification_icon)
                .setContentTitle("Capturing volume key presses")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .build();
        // Promotes the hosting service to a foreground service with this notification.
        service.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }



    /**
     * UI TIME
     */
    // Initiates service activation, and runs activatedAction when the service is considered active
    private static final long MASTER_REQUEST_CONSIDERED_DONE_TIME = 1250;

    public static void newVkrMasterRequest(Context context, Lifecycle uiThreadLifecycle, int masterService, VkrStatus status, Runnable activatedAction, Runnable failedAction) {
        if  (status.getCurrent() == masterService) {    // Check if service is active already
            activatedAction.run();
            return;
        }

        if(masterService == 2) {   // Activate accessibility service
            if(VkrAccessibilityService.isEnabled(context)){
                // Accessibility is already enabled, so clearing its flag is enough for
                // getMasterStatus to report it. VkrStatus.notifyChange is then called before the
                // success callback.
                setForceStopFlag(context, 2, false);
                VkrStatus.notifyChange(context);
                activatedAction.run();
            }
            else failedAction.run();
        }
        else {
            if(!VkrNotificationListenerService.isEnabled(context)) {    // First enable the listener component, if listener is not active
                MibenexUtils.setComponentEnabled(context, new ComponentName(context, VkrNotificationListenerService.class), true, false);
                MibenexUtils.justTry(() -> NotificationListenerService.requestRebind(new ComponentName(context, VkrNotificationListenerService.class)));  // ... and then tell system to rebind, to actually start the service. Wrapped in justTry() since this might fail if it was never connected...
                MibenexUtils.clearPostDelayedLiveHandler();   // Wipe all pending activate commands
                // After 1250 ms the status is read once: notification listener master runs
                // activatedAction, and any other status runs failedAction. This branch never
                // touches the force-stop flag.
                MibenexUtils.postDelayedLive(uiThreadLifecycle, MASTER_REQUEST_CONSIDERED_DONE_TIME, () -> {   // Then wait for the service to become active
                    if      (status.getCurrent() ==  VkrStatus.NOTIFICATION_LISTENER_MASTER)        activatedAction.run();
                    else        failedAction.run();
                });
            }
            else {
                // The listener is already connected, so only its force-stop flag stands between it
                // and master status.
                setForceStopFlag(context, 1, false);
                VkrStatus.notifyChange(context);
                activatedAction.run();
            }
        }
    }




    // Dialog version of master request
    public static void newVkrMasterRequest_dialogVersion(Context context, Lifecycle uiThreadLifecycle, int masterService, VkrStatus status, Runnable activatedAction, ComponentName activityToGetBackTo, Bundle data) {
        // Wraps the plain request. On success a long toast follows activatedAction. On failure it
        // starts SpecialPermissionRequestReturnService with a permission string,
        // activityToGetBackTo and data, then shows the guidance dialog for the requested type.
        newVkrMasterRequest(context, uiThreadLifecycle, masterService, status, () -> {
            activatedAction.run();
            Toast.makeText(context, "Volume key response activated", Toast.LENGTH_LONG).show();
        }, () -> {      // Failure runnable to navigate user to the location of the service enabling
            // Type 2 gets the accessibility guidance, and any other type gets the notification
            // access guidance.
            if(masterService == 2) {
                SpecialPermissionRequestReturnService.start(context, "ENABLED_ACCESSIBILITY_SERVICE", activityToGetBackTo, data);
                showAccessibilityListenerServiceStartDialog(context);
            }
            else {
                SpecialPermissionRequestReturnService.start(context, "android.permission.ACCESS_NOTIFICATION_POLICY", activityToGetBackTo, data);
                showNotificationListenerServiceStartDialog(context);
            }
        });
    }


    /*
    Volume key response can be activated in two ways: Via Notification access, or via Accessibility. Both must be explained with the steering to the correct menu screen.
     */
    private static void showNotificationListenerServiceStartDialog(Context context) {
        // Both buttons lead to the same activity. "Why?" first shows the explanation text, passing
        // the same runnable to showHeadsUpDialog.
        Runnable gotoNotificationSettings = () -> ActivateNotificationListenerActivity.start(context);
        MibenexUtils.showDialog(new AlertDialog.Builder(context)
                .setMessage(MibenexUtils.getTextWithArgs(context, R.string.activate_in_following_screen, MibenexUtils.getAppName(context)))
                .setPositiveButton("Got it!", (dialog, which) -> gotoNotificationSettings.run())
                .setNegativeButton("Why?", (dialog, which) -> MibenexUtils.showHeadsUpDialog(context, VkrUtils.getWhyNotificationAccessText(context),
                        () -> gotoNotificationSettings.run()))
                .create());
    }


    private static void showAccessibilityListenerServiceStartDialog(Context context) {
        // Runs in two steps. The explanation dialog's "Give permission" opens a second dialog
        // whose "Got it!" opens the installed accessibility services page, while "Dismiss" does
        // nothing.
        Runnable openAccessibilitySettings = () -> MibenexUtils.openInstalledAccessibilityServicesPage(context);
        Runnable nextButtonCallback = () -> MibenexUtils.showDialog(new AlertDialog.Builder(context)
                .setMessage(MibenexUtils.getTextWithArgs(context, R.string.activate_in_following_screen, MibenexUtils.getAppName(context)))
                .setPositiveButton("Got it!", (dialog, which) -> openAccessibilitySettings.run())
                .create());

        MibenexUtils.showDialog(new AlertDialog.Builder(context)
                .setIcon(R.drawable.icon_info)
                .setTitle(" ")
                .setMessage(VkrUtils.getWhyAccessibilityAccessText(context))
                .setPositiveButton("Give permission", (dialog, which) -> nextButtonCallback.run())
                .setNegativeButton("Dismiss", (dialog, which) -> {})
                .create());
    }





}
