/*
 * Keeps a merged, in-memory view of the mappings and default mappings reported by every package in
 * a VkrAppList. Both lists are reloaded, and then every registered observer runs, whenever the app
 * list reports a change or the mappings-change broadcast arrives. Lookups and getAll read these
 * cached lists, so they reflect the last reload. notifyMappingsChange is the sending side of that
 * broadcast. destroy() releases the app list and unregisters the receiver once, and later calls do
 * nothing.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibenex.maselutils.MibenexUtils;

import java.util.ArrayList;

public class VkrMappings {

    private Context context;
    private boolean isDestroyed = false;
    private VkrAppList vkrAppList;

    private ArrayList<VkrMapping> mappings;
    private ArrayList<VkrMapping> defaultMappings;
    /**
     * Run in registration order after each reload.
     */
    private ArrayList<Runnable> observers = new ArrayList<>();

    // Mappings change info
    private BroadcastReceiver mappingsChangeReceiver;
    private static final String VKR_MAPPINGS_CHANGE_BROADCAST = "com.mibenex.volumekeyresponse.VKR_MAPPINGS_CHANGE_BROADCAST";


    public VkrMappings(Context context, ArrayList<String> packages) {
        this.context = context;
        vkrAppList = new VkrAppList(context, packages);
        // Loaded eagerly in the constructor so that lookups work before any change event arrives.
        mappings = fetchAll(context, vkrAppList);
        defaultMappings = fetchDefaults(context, vkrAppList);
        vkrAppList.addAfterChangeObserver(() -> {
            mappings = fetchAll(context, vkrAppList);
            defaultMappings = fetchDefaults(context, vkrAppList);
            for(Runnable observer : observers) observer.run();
        });

        // Performs the same reload as the app-list observer, but triggered by the broadcast
        // instead.
        mappingsChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mappings = fetchAll(context, vkrAppList);
                defaultMappings = fetchDefaults(context, vkrAppList);
                for(Runnable observer : observers) observer.run();
            }
        };
        // Listens only for the action that notifyMappingsChange sends.
        MibenexUtils.registerReceiver(context, mappingsChangeReceiver, new IntentFilter(VKR_MAPPINGS_CHANGE_BROADCAST));
    }

    public VkrMappings(Context context) {
        this(context, null);
    }

    public void destroy() {
        if (isDestroyed) return;
        vkrAppList.destroy();
        MibenexUtils.unregisterReceiver(context, mappingsChangeReceiver);
        isDestroyed = true;
    }


    public VkrMapping getMappingWithStateAndCommand(int deviceState, String command) {
        for(VkrMapping mapping : mappings) {
            // The first match wins. Because fetchAll drops later mappings with the same state and
            // command, there is at most one match. Returns null when there is none.
            if(mapping.getDeviceState() == deviceState && mapping.getCommand().equals(command)) return mapping;
        }
        return null;
    }

    public VkrMapping getMappingWithStateAndActionName(int deviceState, String actionName) {
        for(VkrMapping mapping : mappings) {
            // Unlike the command lookup, nothing prevents two mappings from sharing a state and
            // action name, so the earliest one loaded is returned.
            if(mapping.getDeviceState() == deviceState && mapping.getActionName().equals(actionName)) return mapping;
        }
        return null;
    }

    public void registerObserver(Runnable onChange) {
        observers.add(onChange);
    }


    /**
     * Returns a shallow copy of the array (the VkrMapping objects are not cloned)
     */
    public ArrayList<VkrMapping> getAll() {
        return new ArrayList<>(mappings);
    }

    public ArrayList<VkrMapping> getDefaults() {
        // Also returns a new list on each call. The defaults are not deduplicated, so entries from
        // different packages can repeat a state and command.
        return new ArrayList<>(defaultMappings);
    }



    /**
     * SUPPORT METHODS
     */
    private static ArrayList<VkrMapping> fetchAll(Context context, VkrAppList vkrAppList) {
        ArrayList<VkrMapping> mappings = new ArrayList<>();
        for(String appPackage : vkrAppList.getVkrAppPackages()) {
            for(VkrMapping mapping : VkrAppInterface.getMappings(context, appPackage)) {
                // Packages are visited in list order, so when two packages define the same state
                // and command, the earlier package's mapping is kept. For example, if package A
                // maps state 1 with "01" to X and package B maps state 1 with "01" to Y, only X is
                // kept.
                if(!conflictingStateAndCommand(mappings, mapping)) mappings.add(mapping);
            }
        }
        return mappings;
    }

    private static ArrayList<VkrMapping> fetchDefaults(Context context, VkrAppList vkrAppList) {
        ArrayList<VkrMapping> defaults = new ArrayList<>();
        for(String appPackage : vkrAppList.getVkrAppPackages()) {
            defaults.addAll(VkrAppInterface.getDefaultMappings(context, appPackage));
        }
        return defaults;
    }

    private static boolean conflictingStateAndCommand(ArrayList<VkrMapping> mappings, VkrMapping mapping) {
        // A linear scan over everything collected so far, so fetchAll grows quadratically with the
        // number of mappings.
        for(VkrMapping collectedMapping : mappings) {
            if(collectedMapping.getDeviceState() == mapping.getDeviceState() &&
                    collectedMapping.getCommand().equals(mapping.getCommand())) return true;
        }
        return false;
    }

    public static void notifyMappingsChange(Context context) {
        // The broadcast carries only the action, so receivers reload everything rather than one
        // specific change.
        context.sendBroadcast(new Intent(VKR_MAPPINGS_CHANGE_BROADCAST));
    }
}
