/*
 * Ties a VkrServiceManager's lifetime to the notification listener's connection: the manager is
 * created on connect and destroyed on disconnect. Exceptions in either step are logged rather than
 * thrown. A static flag records whether the listener is connected, and isEnabled combines it with
 * the system-level check.
 */
package com.mibenex.volumekeyresponse;

import android.content.Context;
import android.service.notification.NotificationListenerService;

import com.mibenex.maselutils.MibenexUtils;

public class VkrNotificationListenerService extends NotificationListenerService {

    private VkrServiceManager serviceManager = null;
    /**
     * Static, so isEnabled can read it without an instance.
     */
    private static boolean isEnabled = false;

    @Override
    public void onListenerConnected() {
        isEnabled = true;
        try {
            // The force-stop callback asks the system to unbind this listener through
            // requestUnbind. If construction throws, serviceManager stays null and the disconnect
            // handler returns early.
            serviceManager = new VkrServiceManager(this, () -> this.requestUnbind(), null);
            MibenexUtils.log("Vkr NOTIFICATION LISTENER SERVICE started: " + this.getPackageName());
        }
        catch (Exception e) {
            MibenexUtils.log("Fatal crash during vkr NOTIFICATION LISTENER SERVICE init: " + MibenexUtils.getStackTrace(e));
        }
    }

    @Override
    public void onListenerDisconnected() {
        isEnabled = false;
        if(serviceManager == null) return;  // Ensures a manager only destroys once
        try {
            serviceManager.destroy();
            MibenexUtils.log("Vkr NOTIFICATION LISTENER SERVICE destroyed: " + this.getPackageName());
        }
        catch (Exception e) {
            MibenexUtils.log("Fatal crash during vkr NOTIFICATION LISTENER SERVICE destruction: " + MibenexUtils.getStackTrace(e));
        }
        serviceManager = null;  // Mark the manager as inactive
    }

    static boolean isEnabled(Context context) {
        // Both conditions must hold: the listener is connected in this process, and MibenexUtils
        // reports it as enabled for the given context.
        return isEnabled && MibenexUtils.isEnabledNotificationListenerService(context, VkrNotificationListenerService.class);
    }
}
