/*
 * Tracks which of the known apps currently handles volume keys and pushes each new value to
 * registered observers. The constructor builds the app list, registers a receiver for the
 * status-change broadcast and a list-change observer, then computes the status once. Both triggers
 * lead into update, which recomputes through fetchCurrent and calls every observer. notifyChange
 * sends that broadcast. destroy releases the receiver and the list, and repeated calls do nothing.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.RunnableWithInt;

import java.util.ArrayList;

/**
 * Keeps track of the volume key response master status of the known VkrApps
 * and notifies registered observers whenever it is updated, either through
 * a status change broadcast or a change in the VkrApp list.
 * <p/>
 * Status values are Accessibility (2), Notification Listener (1)
 * and Nothing (0).
 */
public class VkrStatus {
	public static final int NO_MASTER = 0;
	public static final int NOTIFICATION_LISTENER_MASTER = 1;
	public static final int ACCESSIBILITY_MASTER = 2;
	
	private VkrAppList vkrAppList;
	private boolean isDestroyed = false;
	
	/**
	 * Cached result of the last update. getCurrent still returns it after destroy, logging a
	 * warning.
	 */
	private int status;
	private ArrayList<RunnableWithInt> observers = new ArrayList<>();
	private BroadcastReceiver statusChangeReceiver;
	private Context context;
	private static final String VKR_STATUS_CHANGE_BROADCAST = "com.mibenex.volumekeyresponse.VKR_STATUS_CHANGE_BROADCAST";
	
	public VkrStatus(Context context, ArrayList<String> vkrAppPkgs) {
		this.context = context;
		vkrAppList = new VkrAppList(context, vkrAppPkgs);
		statusChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				update();
			}
		};
		MibenexUtils.registerReceiver(context, statusChangeReceiver, new IntentFilter(VKR_STATUS_CHANGE_BROADCAST));
		vkrAppList.addAfterChangeObserver( () -> update());
		// Initial computation so the status is valid before any broadcast arrives. No observer can
		// be registered yet, so none is called.
		update();
	}
	
	public VkrStatus(Context context) {
		this(context,  null );
	}
	
	public void destroy() {
		if (isDestroyed) {
			return;
		}
		vkrAppList.destroy();
		MibenexUtils.unregisterReceiver(context, statusChangeReceiver);
		isDestroyed = true;
	}
	
	/**
	 * Runs on construction, on each broadcast and on each list change. Observers are called even
	 * when the value has not changed.
	 */
	private void update() {
		status = fetchCurrent(context, vkrAppList);
		for (RunnableWithInt rwi : observers) {
			rwi.run(status);
		}
	}
	
	public void registerObserver(RunnableWithInt rwi) {
		observers.add(rwi);
	}
	
	public void unregisterObserver(RunnableWithInt rwi) {
		observers.remove(rwi);
	}
	
	public int getCurrent() {
		if (isDestroyed) {
			MibenexUtils.log("Trying to get status when VkrStatus is destroyed");
		}
		return status;
	}
	
	/** Returns the master status of the first VkrApp that is a master, or NO_MASTER. */
	public static int fetchCurrent(Context context, VkrAppList vkrAppList) {
		int status;
		// Package order decides: the first package reporting 1 or 2 wins, and any other value is
		// skipped.
		for (String pkg : vkrAppList.getVkrAppPackages()) {
			status = VkrAppInterface.getMasterStatus(context, pkg);
			if (status == NOTIFICATION_LISTENER_MASTER
			 || status == ACCESSIBILITY_MASTER) {
				return status;
			}
		}
		return NO_MASTER;
	}
	
	/**
	 * Builds a temporary list for a one-off query and destroys it before returning.
	 */
	public static int fetchCurrent(Context context) {
		VkrAppList vkrAppList = new VkrAppList(context);
		int status = fetchCurrent(context, vkrAppList);
		vkrAppList.destroy();
		return status;
	}
	
	public static void notifyChange(Context context) {
		context.sendBroadcast(new Intent(VKR_STATUS_CHANGE_BROADCAST));
	}
	
	/**
	 * Unlike fetchCurrent, any status other than NO_MASTER counts here. The list is destroyed on
	 * both return paths, and the result is null when no package is master.
	 */
	public static String getMasterPkg(Context context) {
		VkrAppList vkrAppList = new VkrAppList(context);
		for (String pkg : vkrAppList.getVkrAppPackages()) {
			if (VkrAppInterface.getMasterStatus(context, pkg) != VkrStatus.NO_MASTER) {
				vkrAppList.destroy();
				return pkg;
			}
		}
		vkrAppList.destroy();
		return null;
	}
}
