/*
 * Runs actions and shows each one's notification before, after, alongside or never relative to
 * running it, as the action's notify order says. Local actions arrive as Action objects and run
 * through the static execute. Remote ones arrive as a "~"-separated string from VkrAppInterface
 * and run through it. Both paths meet in notifyAndExecute. It keeps at most one pending notify
 * receiver and one timeout, replacing any left by an earlier call. destroy cancels all pending
 * delayed work and the receiver.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.Toast;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.PermissionUtils;

public class ActionExecutor {
    /**
     * execute sends this only after run returns normally, with the action name in the "actionName"
     * extra. The AFTER order waits for it.
     */
    public static final String ACTION_EXECUTED_BROADCAST = "com.mibenex.volumekeyresponse.ACTION_EXECUTED_BROADCAST"; // Sent after an action has been executed
    private static final long WAIT_FOR_DND_OFF_TIMEOUT = 1500L;
    private static final long WAIT_FOR_ACTION_EXECUTION_TIMEOUT = 3000L;

    private Context context;
    private Handler waitOnVibrationHandler;
    private BroadcastReceiver timeToNotifyReceiver;
    private Handler notifyTimeoutHandler;
    private Notifier notifier;

    private boolean isDestroyed;

    /**
     * The no-argument Handler binds to the calling thread's Looper. The executor must therefore be
     * built on a thread that has one, and delayed execution and timeouts run on that thread.
     */
    ActionExecutor(Context context, Notifier notifier){
        this.isDestroyed = false;
        this.waitOnVibrationHandler = new Handler();
        this.timeToNotifyReceiver = null;
        this.notifyTimeoutHandler = new Handler();
        this.context = context;
        this.notifier = notifier;
    }

    void destroy(){
        if(isDestroyed) return;
        isDestroyed = true;
        waitOnVibrationHandler.removeCallbacksAndMessages(null);
        notifyTimeoutHandler.removeCallbacksAndMessages(null);
        MibenexUtils.unregisterReceiver(context, timeToNotifyReceiver);
    }

    void notifyAndExecuteRemotely(String actionName, String packageName){
        String actionData = VkrAppInterface.getActionData(context, packageName, actionName);
        try {
            // actionData needs four "~"-separated fields: name, notify order, display time in ms,
            // vibration pattern. For example, "Torch~1~2000~0" notifies "Torch" after execution
            // for 2000 ms with pattern 0. A null string, too few fields or a non-number goes to
            // the catch, and nothing runs.
            notifyAndExecute(actionData.split("~")[0], packageName, Integer.parseInt(actionData.split("~")[1]), Long.parseLong(actionData.split("~")[2]), Integer.parseInt(actionData.split("~")[3]), () -> {
                VkrAppInterface.executeAction(context, packageName, actionName);
            });
        }
        catch (Exception e){
            MibenexUtils.log(actionData);
            MibenexUtils.logException(e);
        }
    }

    void notifyAndExecuteLocally(Action action, String packageName){
        // prepare action
        if(action instanceof MultiAction) ((MultiAction)action).prepare(context);
        notifyAndExecute(action.getName(), packageName, action.getNotifyOrder(), action.getNotifyDisplayTime(), action.getVibrationPattern(), () -> {
            execute(context, action);
        });
    }

    private void notifyAndExecute(String actionName, String packageName, int notifyOrder, long notifyDisplayTime, int vibrationPattern, Runnable doExecute){
        // Drops the receiver and timeout of the previous action so they cannot notify with the old
        // action's name.
        MibenexUtils.unregisterReceiver(context, timeToNotifyReceiver); // Just in case
        notifyTimeoutHandler.removeCallbacksAndMessages(null);
        timeToNotifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters on the first broadcast, so one action yields at most one
                // notification. Cancelling the timeout stops the DND order from notifying a second
                // time.
                MibenexUtils.unregisterReceiver(context,this);
                MibenexUtils.log("timeToNotifyReceiver");
                notifier.notify(actionName, vibrationPattern, notifyDisplayTime);
                notifyTimeoutHandler.removeCallbacksAndMessages(null);
            }
        };
        if(notifyOrder == Action.NOTIFY_ORDER_AFTER_WAIT_ON_DND && !MibenexUtils.dndIsOn(MibenexUtils.notificationManager(context)))
            notifyOrder = Action.NOTIFY_ORDER_AFTER;

        // An order outside the five constants matches no case, so neither the notification nor the
        // action runs.
        switch (notifyOrder){
            case Action.NOTIFY_ORDER_BEFORE:
                notifier.notify(actionName, vibrationPattern, notifyDisplayTime);
                // Wait for the vibration to complete before doing the action
                waitOnVibrationHandler.postDelayed(doExecute, Notifier.vibrationPatternLength(vibrationPattern) + 50L);
                break;
            case Action.NOTIFY_ORDER_AFTER:
                // Registered before doExecute so a broadcast sent during execution is not missed.
                // If none arrives within 3000 ms, as when run throws, the timeout removes the
                // receiver and no notification appears.
                MibenexUtils.registerReceiver(context, timeToNotifyReceiver, new IntentFilter(ACTION_EXECUTED_BROADCAST));
                notifyTimeoutHandler.removeCallbacksAndMessages(null);
                notifyTimeoutHandler.postDelayed(() -> MibenexUtils.unregisterReceiver(context, timeToNotifyReceiver), WAIT_FOR_ACTION_EXECUTION_TIMEOUT);
                doExecute.run();
                break;
            case Action.NOTIFY_ORDER_ANY:
                notifier.notify(actionName, vibrationPattern, notifyDisplayTime);
                doExecute.run();
                break;
            case Action.NOTIFY_ORDER_NEVER:
                doExecute.run();
                break;
            case Action.NOTIFY_ORDER_AFTER_WAIT_ON_DND:
                // The first interruption-filter change triggers the notification. If none comes
                // within 1500 ms, the timeout shows it anyway.
                MibenexUtils.registerReceiver(context, timeToNotifyReceiver, new IntentFilter(android.app.NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
                notifyTimeoutHandler.removeCallbacksAndMessages(null);
                notifyTimeoutHandler.postDelayed(() -> {
                    MibenexUtils.unregisterReceiver(context, timeToNotifyReceiver);
                    notifier.notify(actionName, vibrationPattern, notifyDisplayTime);
                }, WAIT_FOR_DND_OFF_TIMEOUT);
                doExecute.run();
                break;
        }
    }

    /**
     * Checks availability, then permissions, then runs the action. A failed check reports an error
     * and returns without running.
     */
    public static void execute(Context context, Action action){
        // prepare action
        if(action instanceof MultiAction) ((MultiAction)action).prepare(context);
        // Check availability
        if(!action.isAvailable(context)){
            ActionExecutor.notifyExecutionError(context, "Action not available on your device");
            return;
        }
        // Check permission
        if(!PermissionUtils.hasPermissions(context, action.getNeededPermissions(context))){
            ActionExecutor.notifyExecutionError(context, "Missing permission!");
            PermissionUtils.showNotificationPermissionRequest(context, MibenexUtils.toArrayList(action.getNeededPermissions(context)));
            return;
        }

        // Execute action
        try {
            action.run(context);
            sendActionExecutedBroadcast(context, action.getName());

        } catch (Action.ExecutionException e) {
            ActionExecutor.notifyExecutionError(context, e.getMessage());
            // A message starting with "Missing permission" thrown from run re-opens the permission
            // request.
            if(e.getMessage() != null && e.getMessage().startsWith("Missing permission"))
                PermissionUtils.showNotificationPermissionRequest(context, MibenexUtils.toArrayList(action.getNeededPermissions(context)));

        } catch (Exception e){
            // Any other exception gets a generic message with the action name, and its stack trace
            // goes only to the log.
            ActionExecutor.notifyExecutionError(context, action.getName() + ": unknown error");
            MibenexUtils.log(MibenexUtils.getStackTrace(e));
        }
    }

    private static void sendActionExecutedBroadcast(Context context, String actionName){
        Intent i = new Intent(ACTION_EXECUTED_BROADCAST);
        i.putExtra("actionName", actionName);
        context.sendBroadcast(i);
    }

    public static void notifyExecutionError(Context context, String message){
        MibenexUtils.log("Execution error: " +message);
        Notifier.notify(context, message, 3);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

}
