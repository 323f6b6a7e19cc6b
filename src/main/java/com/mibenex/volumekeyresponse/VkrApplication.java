/*
 * On each activity resume, unless the activity is finishing, starts a delayed hide of the vkr
 * services that are not running. If permissions are missing, it then redirects to
 * PermissionRequesterActivity. Each step skips activities whose class name, after
 * MibenexUtils.extractExtension, is in that step's blacklist.
 */
package com.mibenex.volumekeyresponse;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.vkrbaseapp.PermissionRequesterActivity;

public class VkrApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String[] hideBlacklist = {"ActivateNotificationListenerActivity"};
    /**
     * PermissionRequesterActivity is listed so the redirect cannot fire again from the requester
     * itself.
     */
    private static final String[] permissionRequestBlacklist = { "PermissionRequesterActivity", "VkrIntroActivity", "ActivateNotificationListenerActivity" };

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Nothing is done for an activity that is already closing.
        if (activity.isFinishing()) {
            return;
        }

        hideNotificationListenerServicesIfRelevant(activity);
        if (doPermissionRequest(activity)) {
            // The resumed activity's component and extras are passed along; the activity is then
            // finished.
            PermissionRequesterActivity.start(activity, activity.getComponentName(), activity.getIntent().getExtras());
            activity.finish();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void hideNotificationListenerServicesIfRelevant(Activity a) {
        if (MibenexUtils.stringInStringArray(MibenexUtils.extractExtension(a.getComponentName().getClassName()), hideBlacklist)) {
            return;
        }

        // The delayed hide is tied to the activity's Lifecycle, which is taken only from an
        // AppCompatActivity; other activities are skipped.
        if (a instanceof AppCompatActivity) {
            VkrAppsInterface vkrAppsInterface = new VkrAppsInterface(a);
            vkrAppsInterface.hideAllVkrServicesUnlessRunning_afterShortDelay(((AppCompatActivity) a).getLifecycle());
            vkrAppsInterface.destroy();
        }
    }

    private boolean doPermissionRequest(Activity a) {
        if (MibenexUtils.stringInStringArray(MibenexUtils.extractExtension(a.getComponentName().getClassName()), permissionRequestBlacklist)) {
            return false;
        }

        // True when VkrUtils.getMissingPermissions returns at least one entry.
        return VkrUtils.getMissingPermissions(a).size() > 0;
    }
}
