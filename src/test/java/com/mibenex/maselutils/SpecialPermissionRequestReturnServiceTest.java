package com.mibenex.maselutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.mibenex.volumekeyresponse.vkrbaseapp.VkrMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** Job 13: back to the given activity once a special permission is granted. */
@RunWith(RobolectricTestRunner.class)
public class SpecialPermissionRequestReturnServiceTest {
    /**
     * The special permission is notification policy access. The shadow NotificationManager's
     * access flag grants it.
     */
    private static final String PERMISSION = Manifest.permission.ACCESS_NOTIFICATION_POLICY;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName main = new ComponentName(app, VkrMainActivity.class);

    @Test
    public void bringsTheActivityBackOnceThePermissionIsGranted() {
        Bundle args = new Bundle();
        // Extras given to start() come back on the return intent (slideIndex 2 below).
        args.putInt("slideIndex", 2);
        SpecialPermissionRequestReturnService service = start(args).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Without the grant, five seconds start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // 250 ms is enough for the service to notice the grant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(main, back.getComponent());
        // Exactly these two flags. NEW_TASK is needed because the activity is started from a
        // service, not from an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertEquals(2, back.getIntExtra("slideIndex", -1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void givesUpAfterItsTimeOut_stopsOnRequest_andDoesNotStartWhenAlreadyGranted() {
        // Null extras are allowed.
        SpecialPermissionRequestReturnService service = start(null).get();
        // The time-out is 30 s: at 29 s the service still waits, and at 30 s it has stopped
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());

        ServiceController<SpecialPermissionRequestReturnService> controller = start(null);
        SpecialPermissionRequestReturnService.stop(app);
        // stop() takes effect at the next start command, start id 2.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // With the permission already granted, start() sends no service intent at all.
        SpecialPermissionRequestReturnService.start(app, PERMISSION, main, null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Starts the service as the system does with the intent that start() sent. */
    private ServiceController<SpecialPermissionRequestReturnService> start(Bundle args) {
        SpecialPermissionRequestReturnService.start(app, PERMISSION, main, args);
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(SpecialPermissionRequestReturnService.class, intent).create().startCommand(0, 1);
    }
}
