/*
 * Forwards volume-change broadcasts to an observer. A receiver registered for the platform
 * volume-changed action and for VkrAccessibilityService.VOLUME_CHANGED_ACTION runs the given
 * Runnable on each matching broadcast. This continues until destroy unregisters the receiver.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibenex.maselutils.MibenexUtils;

class VolumeChangeBroadcastReporter {

    private Context context;
    private BroadcastReceiver volumeChangeReceiver;

    VolumeChangeBroadcastReporter(Context context, Runnable observer) {

        this.context = context;

        volumeChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                observer.run();
            }
        };

        IntentFilter f = new IntentFilter();
        f.addAction("android.media.VOLUME_CHANGED_ACTION");
        // Both actions share one receiver, so a change announced through either route reaches the
        // observer the same way.
        f.addAction(VkrAccessibilityService.VOLUME_CHANGED_ACTION);

        MibenexUtils.registerReceiver(context, volumeChangeReceiver, f);

        MibenexUtils.log("VolumeChangeBroadcastReporter created");
    }

    private boolean isDestroyed = false;

    void destroy() {

        // A second destroy call returns here, so the receiver is unregistered at most once.
        if (isDestroyed) return;
        isDestroyed = true;

        MibenexUtils.unregisterReceiver(context, volumeChangeReceiver);

        MibenexUtils.log("VolumeChangeBroadcastReporter destroyed");
    }
}
