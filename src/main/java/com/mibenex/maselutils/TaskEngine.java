/*
 * Runs a list of Runnables repeatedly on the main thread, every deltaTime milliseconds, through
 * one Handler. The loop starts when the first task is added and keeps rescheduling itself while
 * the list is non-empty. stop() only cancels the pending tick, while destroy() also blocks any
 * further adding, starting or running.
 */
package com.mibenex.maselutils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class TaskEngine {

    private ArrayList<Runnable> tasks;
    private Handler taskHandler;
    private boolean isDestroyed = false;

    private long deltaTime;

    public TaskEngine(long deltaTime) {
        this.tasks = new ArrayList<>();
        this.deltaTime = deltaTime;
        this.taskHandler = new Handler(Looper.getMainLooper());
    }

    public void addTask(Runnable runnable) {
        if(isDestroyed) return;

        tasks.add(runnable);
        // Adding to a list that already holds tasks joins the running loop instead of starting a
        // second one.
        if (tasks.size() == 1) start();
    }

    public void removeTask(Runnable runnable) {
        if(isDestroyed) return;
        
        tasks.remove(runnable);
    }

    public void removeAllTasks() {
        tasks.clear();
    }

    private void step() {
        //remove any pending step
        taskHandler.removeCallbacksAndMessages(null);
        // With deltaTime 250, tasks run at about 250, 500 and 750 ms. After the list is emptied,
        // the next tick runs nothing and schedules no further tick.
        taskHandler.postDelayed(() -> {
            if(isDestroyed) return;

            for(Runnable task: tasks) task.run();

            if (tasks.size() > 0) step();
        }, deltaTime);
    }


    public void start() {
        if(isDestroyed) return;

        MibenexUtils.log("TaskEngine: start");
        step();
    }

    public void stop() {
        MibenexUtils.log("TaskEngine: stop");
        taskHandler.removeCallbacksAndMessages(null);
    }
    public void destroy() {
      stop();
      isDestroyed = true;
    }
}
