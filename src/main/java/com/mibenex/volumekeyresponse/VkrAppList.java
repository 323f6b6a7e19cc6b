/*
 * Keeps the package names of installed vkr apps: packages with an activity for the "IS_VKR_APP"
 * intent action. A receiver registered in the constructor re-queries the list on each apps-change
 * broadcast and then runs every registered observer. destroy() unregisters the receiver once.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.mibenex.maselutils.MibenexUtils;

import java.util.ArrayList;
import java.util.List;

public class VkrAppList {
    private boolean isDestroyed = false;

    private Context context;
    private ArrayList<String> vkrAppPackages;
    private BroadcastReceiver refreshListReceiver;
    private final ArrayList<Runnable> afterChangeObservers = new ArrayList<>();

    // vkrAppPackages parameter may be null, which makes the instance query itself for apps
    public VkrAppList(Context context, ArrayList<String> vkrAppPackages) {
        this.context = context;
        // A passed-in list is kept as that same object.
        this.vkrAppPackages = vkrAppPackages == null ? fetchVkrAppPackages(context) : vkrAppPackages;
        refreshListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The list is replaced, not edited, so copies handed out earlier keep the old
                // contents.
                VkrAppList.this.vkrAppPackages = fetchVkrAppPackages(context);
                // Observers run after the new list is in place, so they can read it through
                // getVkrAppPackages.
                for (Runnable observer : afterChangeObservers) {
                    observer.run();
                }
            }
        };
        MibenexUtils.registerReceiver(context, refreshListReceiver, MibenexUtils.getAppsChangeBroadcastIntentFilter());
    }

    public VkrAppList(Context context) {
        this(context, null);
    }

    public void destroy() {
        if (isDestroyed) {
            return;
        }

        MibenexUtils.unregisterReceiver(this.context, refreshListReceiver);
        isDestroyed = true;
    }

    public void addAfterChangeObserver(Runnable observer) {
        this.afterChangeObservers.add(observer);
    }

    public void removeAfterChangeObserver(Runnable observer) {
        this.afterChangeObservers.remove(observer);
    }

    private static ArrayList<String> fetchVkrAppPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<String> vkrAppPackages = new ArrayList<>();

        // One entry is added per matching activity, so a package with two such activities appears
        // twice.
        List<ResolveInfo> appList = packageManager.queryIntentActivities(new Intent("IS_VKR_APP"), 0);
        for (ResolveInfo app : appList) {
            String packageName = app.activityInfo.packageName;
            vkrAppPackages.add(packageName);
        }

        return vkrAppPackages;
    }

    public ArrayList<String> getVkrAppPackages() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(vkrAppPackages);
    }
}
