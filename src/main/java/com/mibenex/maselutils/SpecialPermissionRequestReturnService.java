/*
 * A started service that waits for a special permission to be granted and then brings the user
 * back to a given activity. start() passes the permission, the target ComponentName and its
 * arguments as extras. onStartCommand stores them and begins polling hasPermission every 250 ms on
 * the main thread through a TaskEngine. When the check succeeds, the target activity is started
 * and the service stops; after 30 seconds it stops regardless. stop() sends an intent carrying a
 * "stop" extra, which ends the service through the same onStartCommand.
 */
package com.mibenex.maselutils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class SpecialPermissionRequestReturnService extends Service {

    /**
     * Only the timeout is posted on this handler, so clearing all of its callbacks cancels nothing
     * else.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private TaskEngine taskEngine;

    private String permission;
    private ComponentName returnActivity;
    private Bundle returnActivityArgs;


    /**
     * Poll interval and total wait, in milliseconds: at most about 30000 / 250 = 120 checks before
     * the timeout stops the service.
     */
    private static final long POLL_DELTA = 250;
    private static final long TIMEOUT = 30000;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the presence of the key matters; its value is ignored.
        if (intent.hasExtra("stop")) {
            stopSelf();
            return START_NOT_STICKY;
        }

        this.permission = intent.getStringExtra("permission");
        this.returnActivity = intent.getParcelableExtra("returnActivity");
        this.returnActivityArgs = intent.getParcelableExtra("returnActivityArgs");

        // A second start while the service is running overwrites the fields above and restarts
        // both the polling and the timeout.
        startPolling();
        MibenexUtils.log("PermissionRequestReturnService started: " + permission);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void startPolling() {
        // Destroying the old engine first keeps only one poll loop running.
        if (taskEngine != null) taskEngine.destroy();

        taskEngine = new TaskEngine(POLL_DELTA);
        // The first check runs one POLL_DELTA after the task is added, because TaskEngine waits
        // deltaTime before each step.
        taskEngine.addTask(() -> {
            if (PermissionUtils.hasPermission(SpecialPermissionRequestReturnService.this, permission))
                returnAndStop();
        });

        //handles automatic stop after timeout
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(() -> {
            SpecialPermissionRequestReturnService.this.stopSelf();
        }, TIMEOUT);
    }


    @Override
    public void onDestroy() {
        // The pending timeout goes too, so it cannot call stopSelf after destruction.
        timeoutHandler.removeCallbacksAndMessages(null);
        // Ends the poll loop, which would otherwise keep rescheduling itself on the main looper
        // after the service is gone.
        if (taskEngine != null) taskEngine.destroy();
        MibenexUtils.log("PermissionRequestReturnService destroyed");
    }

    private void returnAndStop() {
        MibenexUtils.startActivityFromBackground(this, returnActivity, returnActivityArgs);
        SpecialPermissionRequestReturnService.this.stopSelf();
    }

    //RETURNS TO 'returnActivity' AFTER 'permission' HAS BEEN GRANTED
    public static void start(Context context, String permission, ComponentName returnActivity, Bundle returnActivityArgs) {
        // Nothing is started when the permission is already granted.
        if (PermissionUtils.hasPermission(context, permission)) return;

        Intent intent = new Intent(context, SpecialPermissionRequestReturnService.class);
        intent.putExtra("permission", permission);
        intent.putExtra("returnActivity", returnActivity);
        intent.putExtra("returnActivityArgs", returnActivityArgs);

        MibenexUtils.justTry(() -> context.startService(intent));
    }

    public static void stop(Context context){
        Intent intent = new Intent(context, SpecialPermissionRequestReturnService.class);
        // startService delivers this intent to onStartCommand, which stops the service; if the
        // service was not running, it is created and then stops right away.
        intent.putExtra("stop", "");
        MibenexUtils.justTry(() -> context.startService(intent));
    }

}
