/*
 * Client side of the calls to a master vkr app. Each method asks the master package through
 * MibenexProvider, passing a method name that matches a VkrAppInterfaceImpl method, followed by
 * the remaining arguments. When getValue returns null, the getters return a fixed fallback
 * instead: -1 for the version, a new empty list for mappings, false for booleans, NO_MASTER for
 * the status and a no-action record for action data. The void methods use justCall and return
 * nothing to the caller.
 */
package com.mibenex.volumekeyresponse;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;

import com.mibenex.maselutils.MibenexProvider;
import com.mibenex.maselutils.MibenexUtils;

import java.util.ArrayList;

// calls into the vkr app with the given package name through its provider
public class VkrAppInterface {

    public static int getVkrVersionOfMaster(Context pContext, String pMasterPackage) {
        Integer rv = MibenexProvider.getValue(pContext, pMasterPackage, "getVkrVersionOfMaster", Integer.class);
        // -1 is also what VkrAppInterfaceImpl reports when it has no master.
        if (rv == null) {
            return -1;
        } else {
            return rv;
        }
    }

    public static ArrayList<VkrMapping> getMappings(Context pContext, String pMasterPackage) {
        ArrayList<VkrMapping> rv = MibenexProvider.getValue(pContext, pMasterPackage, "getMappings", ArrayList.class);

        if (rv == null) {
            // A new empty list on each call, so the caller may add to it.
            return new ArrayList<>();
        } else {
            return rv;
        }
    }

    public static ArrayList<VkrMapping> getDefaultMappings(Context pContext, String pMasterPackage) {
        ArrayList<VkrMapping> rv = MibenexProvider.getValue(pContext, pMasterPackage, "getDefaultMappings", ArrayList.class);

        if (rv == null) {
            return new ArrayList<>();
        } else {
            return rv;
        }
    }

    public static boolean setMapping(Context pContext, String pMasterPackage, int pState, String pCommand, String pAction) {
        // State, command and action are passed in that order, as in the local setMapping
        // signature.
        Boolean rv = MibenexProvider.getValue(pContext, pMasterPackage, "setMapping", Boolean.class, pState, pCommand, pAction);

        if (rv == null) {
            return false;
        } else {
            return rv;
        }
    }

    // this method doesn't add new mappings to the master
    public static void deleteMappingsWithConflictingStateAndCommand(Context pContext, String pMasterPackage, ArrayList<VkrMapping> pMaps) {
        // The false flag is passed unchanged to justCall; its meaning lies in MibenexProvider.
        MibenexProvider.justCall(pContext, pMasterPackage, "deleteMappingsWithConflictingStateAndCommand", false, pMaps);
    }

    public static void executeAction(Context pContext, String pMasterPackage, String pActionName) {
         MibenexProvider.justCall(pContext, pMasterPackage, "executeAction", true, pActionName);
    }

    public static int getMasterStatus(Context pContext, String pMasterPackage) {
        Integer rv = MibenexProvider.getValue(pContext, pMasterPackage, "getMasterStatus", Integer.class);

        // A null reply is reported as NO_MASTER, the same status as having no master.
        if (rv == null) {
            return VkrStatus.NO_MASTER;
        } else {
            return rv;
        }
    }

    public static void forceStopService(Context pContext, String pMasterPackage, int pServiceType) {
        MibenexProvider.justCall(pContext, pMasterPackage, "forceStopService", false, pServiceType);
    }

    public static void hideUnlessRunning(Context pContext, String pMasterPackage) {
        MibenexProvider.justCall(pContext, pMasterPackage, "hideUnlessRunning", false);
    }

    public static boolean isFlashlightOn(Context pContext, String pMasterPackage) {
        Boolean rv = MibenexProvider.getValue(pContext, pMasterPackage, "isFlashlightOn", Boolean.class);

        if (rv == null) {
            return false;
        } else {
            return rv;
        }
    }

    public static String getActionData(Context pContext, String pMasterPackage, String pActionName) {
        String rv = MibenexProvider.getValue(pContext, pMasterPackage, "getActionData", String.class, pActionName);

        if (rv == null) {
            // Builds the same four tilde-separated fields as VkrAppInterfaceImpl.getActionData,
            // with the no-action name first, so callers can split either reply the same way.
            return new LocalActions.No_action().getName() + "~3~0~2";
        } else {
            return rv;
        }
    }

    public static void startForegroundService(Context pContext, String pMasterPackage, ComponentName pComponentName) {
        // The ComponentName travels as its package and class strings;
        // VkrAppInterfaceImpl.startForegroundService rebuilds it from them.
        MibenexProvider.justCall(pContext, pMasterPackage, "startForegroundService", false, pComponentName.getPackageName(), pComponentName.getClassName());
    }

    public static MediaMetadata getPlayingMediaControllerMetadata(Context pContext, String pMasterPackage) {
        String rv = MibenexProvider.getValue(pContext, pMasterPackage, "getPlayingMediaControllerMetadata", String.class);
        try {
            // The reply is the string made by MibenexUtils.stringifyParcelable on the other side.
            // Any failure to turn it back is logged here and yields null.
            return (MediaMetadata) MibenexUtils.destringifyParcelable(pContext, rv);
        } catch (Exception e) {
            MibenexUtils.log("Failed to destringify MediaMetadata");
            return null;
        }
    }
}
