/*
 * Answers the vkr calls locally, mostly by delegating to LocalMappings, VkrServiceManager,
 * DeviceState and MibenexUtils. Actions are looked up by reflection on a class named ActionGetter
 * in the app's own package, which must implement IActionGetter. executeAction and getActionData
 * both build on that lookup. The intro-completed flag is also kept here, in default shared
 * preferences.
 */
package com.mibenex.volumekeyresponse;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;

import com.mibenex.maselutils.BasicAppInterface;
import com.mibenex.maselutils.MibenexUtils;

import java.io.IOException;
import java.util.ArrayList;

// local implementations of the calls made through VkrAppInterface
public class VkrAppInterfaceImpl extends BasicAppInterface {
    /**
     * Version reported to callers through getVkrVersionOfMaster.
     */
    public static final int VKR_VERSION = 1;

    public static int getVkrVersionOfMaster(Context pContext) {
        // Example: any status other than NO_MASTER gives 1; NO_MASTER gives -1.
        return VkrServiceManager.getMasterStatus(pContext) != VkrStatus.NO_MASTER ? VKR_VERSION : -1;
    }

    public static ArrayList<VkrMapping> getMappings(Context pContext) {
        return LocalMappings.getAll(pContext);
    }

    public static ArrayList<VkrMapping> getDefaultMappings(Context pContext) {
        return LocalMappings.getDefaults(pContext);
    }

    public static boolean setMapping(Context pContext, Integer pState, String pCommand, String pAction) {
        // This VkrAppsInterface exists only for this call and is destroyed right after.
        VkrAppsInterface vkrAppsInterface = new VkrAppsInterface(pContext);
        boolean rv = LocalMappings.setMapping(pContext, vkrAppsInterface, pState, pAction, pCommand);
        vkrAppsInterface.destroy();
        return rv;
    }

    public static void deleteMappingsWithConflictingStateAndCommand(Context pContext, ArrayList<VkrMapping> pMaps) {
        LocalMappings.deleteMappingsWithConflictingStateAndCommand(pContext, pMaps);
    }

    public static void executeAction(Context pContext, String pActionName) {
        Action action = getAction(pContext, pActionName);
        // An unknown name or a failed lookup gives null, and then nothing runs.
        if (action != null) {
            ActionExecutor.execute(pContext, action);
        }
    }

    public static String getActionData(Context pContext, String pActionName) {
        Action action = getAction(pContext, pActionName);
        if (action == null) {
            return null;
        }

        // Example: an action named X with order 1, display time 2 and pattern 0 becomes "X~1~2~0".
        return String.format("%s~%s~%s~%s", action.getName(), action.getNotifyOrder(), action.getNotifyDisplayTime(), action.getVibrationPattern());
    }

    public static Action getAction(Context pContext, String pActionName) {
        try {
            Class<?> actionGetterClass = Class.forName(pContext.getPackageName() + "." + "ActionGetter"); // each vkr app provides its own ActionGetter class
            // newInstance needs a public no-argument constructor. Any failure, including a missing
            // class or one not implementing IActionGetter, falls to the catch and yields null.
            IActionGetter actionGetter = (IActionGetter) actionGetterClass.newInstance();
            Action action = actionGetter.getActionWithName(pActionName);
            // A MultiAction is prepared with the context before it is returned.
            if (action instanceof MultiAction) {
                ((MultiAction) action).prepare(pContext);
            }
            return action;
        } catch (Exception e) {
            MibenexUtils.log("Error getting action with name: " + pActionName);
            return null;
        }
    }

    public static int getMasterStatus(Context pContext) {
        return VkrServiceManager.getMasterStatus(pContext);
    }

    public static void forceStopService(Context pContext, Integer pServiceType) {
        VkrServiceManager.forceStop(pContext, pServiceType);
    }

    private static boolean hasNotificationAccessPermission(Context pContext) {
        // True when VkrUtils.getNeededPermissions lists ACCESS_NOTIFICATION_POLICY.
        return VkrUtils.getNeededPermissions(pContext).contains(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
    }

    // disables the notification listener component when it isn't needed
    public static void hideUnlessRunning(Context pContext) {
        // The component is disabled only when all three hold: the listener is not enabled, that
        // permission is not needed, and the package is not the one excluded by name.
        if (!VkrNotificationListenerService.isEnabled(pContext) && !hasNotificationAccessPermission(pContext) && !pContext.getPackageName().equals("com.mibenex.almightyvolumekeys")) {
            MibenexUtils.setComponentEnabled(pContext, new ComponentName(pContext, VkrNotificationListenerService.class), false, false);
        }
    }

    public static boolean isFlashlightOn(Context pContext) {
        return DeviceState.isFlashlightOn(pContext);
    }

    public static void startForegroundService(Context pContext, String pPackageName, String pClassName) {
        ComponentName componentName = new ComponentName(pPackageName, pClassName);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // A null result means no matching service was found; it is only logged.
        if (pContext.startForegroundService(intent) == null) {
            MibenexUtils.log("Service doesn't exist? " + componentName);
        }
    }

    public static String getPlayingMediaControllerMetadata(Context pContext) {
        // Reading media sessions goes through the listener component. The result is null when no
        // playing controller is returned or stringifying fails.
        MediaController mediaController = MibenexUtils.getPlayingMediaController(pContext, new ComponentName(pContext, VkrNotificationListenerService.class));
        if (mediaController == null) {
            return null;
        }
        try {
            return MibenexUtils.stringifyParcelable(mediaController.getMetadata());
        } catch (IOException e) {
            MibenexUtils.log("Failed to stringify MediaMetadata");
            return null;
        }
    }

    public interface IActionGetter {
        Action getActionWithName(String pName);
    }

    private static final String KEY_VKR_INTRO_COMPLETED = "KEY_VKR_INTRO_COMPLETED";
    public static boolean isVkrIntroCompleted(Context pContext) {
        // False until reportVkrIntroCompleted has run.
        return MibenexUtils.defaultSharedPrefs(pContext).getBoolean(KEY_VKR_INTRO_COMPLETED, false);
    }

    public static void reportVkrIntroCompleted(Context pContext) {
        // apply() writes to disk asynchronously, but the new value is readable at once.
        MibenexUtils.defaultSharedPrefs(pContext).edit().putBoolean(KEY_VKR_INTRO_COMPLETED, true).apply();
    }
}
