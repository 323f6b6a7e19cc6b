/*
 * Fans each request out over the package list held by a VkrAppList, calling the matching static
 * VkrAppInterface method once per package. Lookups return the first usable answer in list order,
 * while actions run for every package. destroy() releases the app list, and calls after the first
 * do nothing.
 */
package com.mibenex.volumekeyresponse;

import android.content.Context;
import android.media.MediaMetadata;

import androidx.lifecycle.Lifecycle;

import com.mibenex.maselutils.MibenexUtils;

import java.util.ArrayList;

public class VkrAppsInterface {

    private Context context;
    private boolean isDestroyed = false;
    private VkrAppList vkrAppList;

    public VkrAppsInterface(Context context, ArrayList<String> packages) {
        this.context = context;
        vkrAppList = new VkrAppList(context, packages);
    }


    public VkrAppsInterface(Context context) {
        this(context, null);
    }

    public void destroy() {
        if (isDestroyed) return;
        vkrAppList.destroy();
        isDestroyed = true;
    }


    /**
     * INTERFACING METHODS
     */

    public int getVkrVersionOfMaster() {
        // Walks the packages in list order and returns the first version other than -1. It returns
        // -1 when no package reports one, including when the list is empty.
        for(String appPackage : vkrAppList.getVkrAppPackages()) {
            int version = VkrAppInterface.getVkrVersionOfMaster(context, appPackage);
            if(version != -1) return version;   // Bail when version info found
        }
        return -1;
    }

    // Service types: 1 = notification listener service, 2 = accessibility service
    public void forceStopAllVkrServicesExcept(String exceptPackage, int exceptNotificationOrAccessibility) {
        for(String appPackage : vkrAppList.getVkrAppPackages()) {
            // A null exceptPackage matches no package, so every package gets both service types
            // stopped. For the excepted package only the other type is stopped. With any type
            // other than 1 or 2, such as -1, nothing is stopped for that package.
            if(exceptPackage == null || !exceptPackage.equals(appPackage)) {
                VkrAppInterface.forceStopService(context, appPackage, 1);
                VkrAppInterface.forceStopService(context, appPackage, 2);
            }
            else if (exceptNotificationOrAccessibility == 2) {
                VkrAppInterface.forceStopService(context, appPackage, 1);
            }
            else if (exceptNotificationOrAccessibility == 1) {
                VkrAppInterface.forceStopService(context, appPackage, 2);
            }
        }
        // Sent once after the loop, not once per package.
        VkrStatus.notifyChange(context);
    }

    public void forceStopAllVkrServices() {
        // A null package with type -1 means no package is excepted, so both types are stopped
        // everywhere.
        forceStopAllVkrServicesExcept(null, -1);
        MibenexUtils.clearPostDelayedLiveHandler();                   // Wipe all pending activate commands
    }

    public void hideAllVkrServicesUnlessRunning() {
        for(String appPackage : vkrAppList.getVkrAppPackages()) {
            VkrAppInterface.hideUnlessRunning(context, appPackage);
        }
    }

    public void hideAllVkrServicesUnlessRunning_afterShortDelay(Lifecycle uiThreadLifecycle) {
        // Defers hideAllVkrServicesUnlessRunning by 1000 ms through postDelayedLive, tied to the
        // given lifecycle.
        MibenexUtils.postDelayedLive(uiThreadLifecycle, 1000, this::hideAllVkrServicesUnlessRunning);
    }

    public void deleteVkrMappingsWithConflictingStateAndCommand(ArrayList<VkrMapping> mappings) {
        for(String appPackage : vkrAppList.getVkrAppPackages()) {
            // The same mappings list is handed to every package in turn.
            VkrAppInterface.deleteMappingsWithConflictingStateAndCommand(context, appPackage, mappings);
        }
    }

    public MediaMetadata getPlayingMediaControllerMetadata() {
        for(String appPackage : vkrAppList.getVkrAppPackages()) {
            MediaMetadata metadata = VkrAppInterface.getPlayingMediaControllerMetadata(context, appPackage);
            if(metadata != null) return metadata;   // Bail when metadata is found
        }
        return null;    // Returns null if metadata is not found in any of the VKR apps
    }





}
