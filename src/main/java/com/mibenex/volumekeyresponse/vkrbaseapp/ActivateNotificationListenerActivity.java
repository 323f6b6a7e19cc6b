package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.VkrAppsInterface;
import com.mibenex.volumekeyresponse.VkrNotificationListenerService;
import com.mibenex.volumekeyresponse.databinding.ActivityActivateNotificationListenerBinding;

public class ActivateNotificationListenerActivity extends AppCompatActivity {

private ActivityActivateNotificationListenerBinding binding;


    @Override protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		binding = ActivityActivateNotificationListenerBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());


		binding.notificationAccessEntryIcon.setImageDrawable(MibenexUtils.getAppIcon(this));
		binding.notificationAccessEntryTitle.setText(MibenexUtils.getAppName(this));

		// Any tap on the switch snaps it back to unchecked, so it never shows a toggled state.
		binding.notificationAccessEntrySwitch.setOnClickListener(v -> binding.notificationAccessEntrySwitch.setChecked(false));
		// Tapping outside the content closes this screen and returns to the settings page started
		// beneath it.
		binding.clickOverlay.setOnClickListener(view -> finish());
		binding.notificationAccessEntrySwitch.setSplitTrack(true);
		binding.notificationAccessEntrySwitch.setThumbTintList(ColorStateList.valueOf(0xffffffff)/*white*/);
		binding.notificationAccessEntrySwitch.setTrackTintList(ColorStateList.valueOf(0xffCCCCCC)/*light grey*/);
    }

	@Override protected void onDestroy() {
		super.onDestroy();
		// Cleared so the destroyed activity's views are not held through the binding.
		binding = null;
	}


	/**Starts {@link ActivateNotificationListenerActivity}*/

	public static void start(Context c) {
		// Other services are hidden and the interface released before the listener component is
		// enabled, so settings lists this app's listener.
		VkrAppsInterface vai = new VkrAppsInterface(c);
		vai.hideAllVkrServicesUnlessRunning();
		vai.destroy();
		MibenexUtils.setComponentEnabled(c, new ComponentName(c, VkrNotificationListenerService.class), true, false);
		// Both intents start together: settings first, then this activity on top.
		c.startActivities(new Intent[]{
				new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
				new Intent(c, ActivateNotificationListenerActivity.class)});

	}


}
