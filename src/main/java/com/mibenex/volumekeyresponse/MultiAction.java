package com.mibenex.volumekeyresponse;

import android.content.Context;

/**
 * An action that stands for one of several others: prepare() picks it, and every member not
 * overridden hands on to the picked action. Call prepare() before any other member.
 */
public abstract class MultiAction extends Action {

    private Action pickedAction;

    public MultiAction() {

    }

    public abstract Action pickAction(Context context);

    void prepare(Context context) {
        pickedAction = pickAction(context);
        // Nested MultiActions are prepared in turn, so every level of the chain has its pick
        // before any member hands on.
        if (pickedAction instanceof MultiAction) ((MultiAction) pickedAction).prepare(context);
    }

    @Override
    public void run(Context context) throws ExecutionException {
        // pickedAction is null until prepare(), so this and every member below throws
        // NullPointerException before it.
        pickedAction.run(context);
    }

    @Override
    public String getName() {
        return pickedAction.getName();
    }

    @Override
    public String getDescription() {
        return pickedAction.getDescription();
    }

    @Override
    public int getNotifyOrder() {
        return pickedAction.getNotifyOrder();
    }

    @Override
    public int getVibrationPattern() {
        return pickedAction.getVibrationPattern();
    }

    @Override
    public long getNotifyDisplayTime() {
        return pickedAction.getNotifyDisplayTime();
    }

    @Override
    public boolean isAvailable(Context context) {
        return pickedAction.isAvailable(context);
    }

    @Override
    public String[] getNeededPermissions(Context context) {
        return pickedAction.getNeededPermissions(context);
    }
}
