/*
 * Runs the shared setup and teardown for one live volume-key service: the notification listener
 * (type 1) or any other service (type 2). The constructor builds a LifecycleController first. It
 * then registers callbacks on it, so each active-device evaluation re-enables the service
 * component, re-checks whether the service must stop and re-hides the foreground notification. It
 * also starts VolumeKeyResponse and force-stops same-type services in other vkr apps. destroy()
 * releases VolumeKeyResponse, the receiver and the controller; later calls return at once.
 */
package com.mibenex.volumekeyresponse;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.RunnableWithBoolean;

class RunningVkrServiceManager {
    /**
     * Action of the broadcast that makes a running manager re-run evaluateForceStop.
     */
    static final String EVALUATE_FORCE_STOP = "volumekeyresponse.EVALUATE_FORCE_STOP";
    private Service service;
    private VolumeKeyResponse volumeKeyResponse;
    private Runnable onForceStop;
    private BroadcastReceiver evaluateForceStopReceiver;
    private boolean isDestroyed = false;
    private LifecycleController lifecycleController;

    RunningVkrServiceManager(Service service, Runnable onForceStop, Runnable onInactiveDeviceEvaluated, Notifier notifier,
                             RunnableWithBoolean extremeVolumeCallback) {
        this.service = service;
        this.onForceStop = onForceStop;

        // The controller must exist before the setup calls below, since each of them adds its
        // callback to it.
        lifecycleController = new LifecycleController(service);
        lifecycleController.setInactiveDeviceEvaluatedCallback(onInactiveDeviceEvaluated);
        volumeKeyResponse = new VolumeKeyResponse(service, notifier, getServiceType(), extremeVolumeCallback);
        setupComponentEnabled(lifecycleController);
        setupForceStop(lifecycleController);
        setupHideForegroundNotification(lifecycleController);
        stopOtherServices();
    }

    void destroy() {
        if (isDestroyed) {
            return;
        }
        isDestroyed = true;

        volumeKeyResponse.destroy();
        destroyForceStop();
        lifecycleController.destroy();
    }

    private void stopOtherServices() { // force-stops the vkr services of all other apps
        VkrAppsInterface vkrAppsInterface = new VkrAppsInterface(service);
        // Only services of this type in other packages are stopped; this package is passed as the
        // exception.
        vkrAppsInterface.forceStopAllVkrServicesExcept(service.getPackageName(), getServiceType());
        vkrAppsInterface.destroy();
    }

    private void setupForceStop(LifecycleController lifecycleController) {
        // Clears any stop flag left for this service type; otherwise the first evaluation would
        // stop the freshly started service at once.
        VkrServiceManager.setForceStopFlag(service, getServiceType(), false);
        lifecycleController.addActiveDeviceEvaluatedCallback(this::evaluateForceStop);
        evaluateForceStopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                evaluateForceStop();
            }
        };
        MibenexUtils.registerReceiver(service, evaluateForceStopReceiver, new IntentFilter(EVALUATE_FORCE_STOP));
    }

    private void destroyForceStop() {
        MibenexUtils.unregisterReceiver(service, evaluateForceStopReceiver);
    }

    /**
     * Calls onForceStop when the stored flag for this type is set, or when the system no longer
     * lists this type's service as enabled. For example, a type 2 service whose accessibility
     * setting was switched off is stopped even with the flag false.
     */
    private void evaluateForceStop() {
        if (VkrServiceManager.getForceStopFlag(service, getServiceType())) {
            onForceStop.run();
        } else if (getServiceType() == 1 && !VkrNotificationListenerService.isEnabled(service)) {
            onForceStop.run();
        } else if (getServiceType() == 2 && !VkrAccessibilityService.isEnabled(service)) {
            onForceStop.run();
        }
    }

    private void setupComponentEnabled(LifecycleController lifecycleController) {
        setComponentEnabled();
        lifecycleController.addActiveDeviceEvaluatedCallback(this::setComponentEnabled);
    }

    private void setComponentEnabled() {
        ComponentName componentName = getServiceComponentName();
        // Writes the component state only while it is disabled, so repeated evaluations cost just
        // a check.
        if (!MibenexUtils.isComponentEnabled(service, componentName)) {
            MibenexUtils.setComponentEnabled(service, componentName, true, false);
        }
    }

    private void setupHideForegroundNotification(LifecycleController lifecycleController) {
        // The first attempt waits 1 s; the Handler uses the looper of the constructing thread.
        new Handler().postDelayed(this::hideForegroundNotification, 1000L);
        lifecycleController.addActiveDeviceEvaluatedCallback(this::hideForegroundNotification);
    }

    private void hideForegroundNotification() {
        // Only a notification listener can snooze notifications, so the accessibility type returns
        // here.
        if (!(service instanceof NotificationListenerService)) {
            return;
        }
        NotificationListenerService nls = (NotificationListenerService) service;
        String key = getForegroundNotificationKey(nls);

        if (key == null) {
            return;
        }

        try {
            // Snoozes for 1000 × 60 × 60 × 24 × 365 = 31,536,000,000 ms, one year; the 1000L keeps
            // the product in long range. Failures are only logged, and the next evaluation tries
            // again.
            nls.snoozeNotification(key, 1000L * 60 * 60 * 24 * 365);
        } catch (Exception e) {
            MibenexUtils.log("Failed to hide notification");
        }
    }

    /**
     * Returns the key of the first active notification whose ID equals FOREGROUND_NOTIFICATION_ID.
     * It returns null when none matches or reading the notifications throws.
     */
    private String getForegroundNotificationKey(NotificationListenerService nls) {
        try {
            StatusBarNotification[] statusBarNotifications = nls.getActiveNotifications();

            for (StatusBarNotification notification : statusBarNotifications) {
                if (notification.getId() == VkrServiceManager.FOREGROUND_NOTIFICATION_ID) {
                    return notification.getKey();
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * This number is the service type given to VolumeKeyResponse, the stop flag and
     * VkrAppsInterface.
     */
    private int getServiceType() {
        if (service instanceof VkrNotificationListenerService) {
            return 1;
        } else {
            return 2;
        }
    }

    private ComponentName getServiceComponentName() {
        if (getServiceType() == 1) {
            return new ComponentName(service, VkrNotificationListenerService.class);
        } else {
            return new ComponentName(service, VkrAccessibilityService.class);
        }
    }
}
