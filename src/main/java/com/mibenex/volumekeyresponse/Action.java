package com.mibenex.volumekeyresponse;

import android.content.Context;

/**
 * Base class for a runnable action; two actions are equal exactly when their names are equal.
 */
public abstract class Action {

    /**
     * Notify-order values, read by ActionExecutor to decide whether the notification comes before,
     * after or without the run.
     */
    public static final int NOTIFY_ORDER_BEFORE = 0;
    public static final int NOTIFY_ORDER_AFTER = 1;
    public static final int NOTIFY_ORDER_ANY = 2;
    public static final int NOTIFY_ORDER_NEVER = 3;
    /**
     * Notify after the run once DND turns off, falling back to plain AFTER when DND is already
     * off.
     */
    public static final int NOTIFY_ORDER_AFTER_WAIT_ON_DND = 4;

    public abstract void run(Context context) throws ExecutionException;

    public abstract String getName();

    public String getDescription(){
        return getName();
    }

    // When, relative to execution of action, should the notification for the action be shown
    public int getNotifyOrder(){ return NOTIFY_ORDER_ANY; }

    /**
     * 0 is the default pattern; ActionExecutor uses its length to delay BEFORE-ordered actions.
     */
    public int getVibrationPattern(){
        return 0;
    }

    // How long should the notification be shown on screen
    public long getNotifyDisplayTime(){
        return 2000L;
    }

    // Return false if the action only runs on certain devices / versions of Android
    public boolean isAvailable(Context context){
        return true;
    }

    // Return an array containing the permissions that should be granted before executing the action
    public String[] getNeededPermissions(Context context){
        return new String[]{};
    }

    public static class ExecutionException extends Exception{
        public ExecutionException(String msg){
            super(msg);
        }
    }

    @Override
    public boolean equals (Object object){
        // Compares names only, yet hashCode is not overridden, so equal actions may hash
        // differently.
        if(object == null) return false;
        if (object == this) return true;
        if (!(object instanceof Action)) return false;
        Action action = (Action)object;
        return this.getName().equals(action.getName());
    }
}
