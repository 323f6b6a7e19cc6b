/*
 * A started service that takes two public static methods, named by class and method name, and
 * polls the first every half second with the application context. Once the first returns true it
 * calls the second and stops itself. start() puts the four names into intent extras.
 * onStartCommand resolves them by reflection into the shared questionMethod and executeMethod
 * fields, then startPolling replaces any running TaskEngine and arms a 60-second timeout that
 * stops the service. stop() sends an intent marked with a "stop" extra, and onDestroy tears down
 * the engine and any pending timeout.
 */
package com.mibenex.maselutils;

import static com.mibenex.maselutils.MibenexUtils.getStackTrace;
import static com.mibenex.maselutils.MibenexUtils.justTry;
import static com.mibenex.maselutils.MibenexUtils.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class ExecuteWhenQuestionIsTrueService extends Service {

    /**
     * Polling interval in milliseconds, handed to TaskEngine.
     */
    private static final long POLL_DELTA = 500;
    private TaskEngine taskEngine;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds after the latest start before the service stops itself, even if the question
     * never answered true.
     */
    private static final long TIMEOUT = 60000;

    /**
     * Filled in by onStartCommand before polling begins, so a later start replaces the pair being
     * polled.
     */
    private Method questionMethod, executeMethod;


    public ExecuteWhenQuestionIsTrueService() {
        super();
    }

    /**
     * The target methods must be public, static and take a single Context, and the question method
     * must return a Boolean. A failure to start the service is swallowed by justTry.
     */
    public static void start(Context context, Class<?> questionClass, String questionStaticMethodName, Class<?> executeClass, String executeStaticMethodName) {
        Intent intent = new Intent(context, ExecuteWhenQuestionIsTrueService.class);
        intent.putExtra("questionClassName", questionClass.getName());
        intent.putExtra("questionStaticMethodName", questionStaticMethodName);
        intent.putExtra("executeClassName", executeClass.getName());
        intent.putExtra("executeStaticMethodName", executeStaticMethodName);
        justTry(() -> context.startService(intent));
    }

    /**
     * Stopping goes through startService with a marker extra, so the request arrives in
     * onStartCommand; only the presence of the extra matters, not its value.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, ExecuteWhenQuestionIsTrueService.class);
        intent.putExtra("stop", "");
        justTry(() -> context.startService(intent));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked before the method names are read, since a stop intent carries none.
        if (intent.hasExtra("stop")) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String questionClassName = intent.getStringExtra("questionClassName");
        String questionStaticMethodName = intent.getStringExtra("questionStaticMethodName");
        try {
            // getMethod finds only public methods; a missing class or a missing (Context) overload
            // ends the service without polling.
            Class<?> questionClass = Class.forName(questionClassName);
            questionMethod = questionClass.getMethod(questionStaticMethodName, Context.class);
        } catch (Exception e) {
            log("Bad questionMethod: " + questionClassName + "." + questionStaticMethodName);
            stopSelf();
            return START_NOT_STICKY;
        }

        String executeClassName = intent.getStringExtra("executeClassName");
        String executeStaticMethodName = intent.getStringExtra("executeStaticMethodName");
        try {
            Class<?> executeClass = Class.forName(executeClassName);
            executeMethod = executeClass.getMethod(executeStaticMethodName, Context.class);
        } catch (Exception e) {
            log("Bad executeMethod: " + executeClassName + "." + executeStaticMethodName);
            stopSelf();
            return START_NOT_STICKY;
        }

        log(String.format("ExecuteWhenQuestionIsTrueService started: %s.%s -> %s.%s", questionClassName, questionStaticMethodName, executeClassName, executeStaticMethodName));
        startPolling();

        return START_NOT_STICKY;
    }


    private void startPolling() {
        // Destroying the previous engine keeps a repeated start from leaving two pollers running.
        if (taskEngine != null) {
            taskEngine.destroy();
        }
        taskEngine = new TaskEngine(POLL_DELTA);
        taskEngine.addTask(() -> {
            try {
                // A non-Boolean return fails the cast, and a null return fails the unboxing; both
                // land in the catch and stop the service.
                Boolean res = (Boolean) questionMethod.invoke(null, getApplicationContext());
                if (res) {
                    returnAndStop();
                }
            } catch (Exception e) {
                log("Exception in questionMethod\n" + getStackTrace(e));
                stopSelf();
            }
        });
        // Clearing pending callbacks first makes the 60-second window count from this start only.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(() -> stopSelf(), TIMEOUT);
    }


    /**
     * An exception from the execute method is only logged; the service stops either way.
     */
    private void returnAndStop() {
        try {
            executeMethod.invoke(null, getApplicationContext());
        } catch (Exception e) {
            log("Exception in executeMethod\n" + getStackTrace(e));
        }
        stopSelf();
    }


    @Override
    public void onDestroy() {
        // The engine is still null if the service is destroyed before any successful start.
        if (taskEngine != null) {
            taskEngine.destroy();
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        log("ExecuteWhenQuestionIsTrueService destroyed");
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
