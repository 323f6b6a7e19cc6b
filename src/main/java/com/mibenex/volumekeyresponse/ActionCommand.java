package com.mibenex.volumekeyresponse;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Collects key bits (0 down, 1 up, 2 long down, 3 long up) into a command and, once no bit has come
 * for COMMAND_DONE_DELAY ms, runs the mapping of the current device state with that command.
 */
class ActionCommand {

    /**
     * As long as VolumeChangeEvaluator lets the first gap of a long press be (1000 ms), so the short
     * bit of a press that turns into a long press is never run on its own.
     */
    private static final long COMMAND_DONE_DELAY = 1000;

    private Context context;
    private ActionExecutor actionExecutor;
    private MediaVolumeChanger mediaVolumeChanger;
    private DeviceState deviceState;
    private VkrMappings vkrMappings;
    /**
     * Handler() binds to the looper of the creating thread, so the count-down always runs on that
     * thread, which must have a looper.
     */
    private Handler commandDoneHandler = new Handler();
    private StringBuilder command = new StringBuilder();
    // The music volume before each bit, -1 when unknown
    private ArrayList<Integer> prevVolumes = new ArrayList<>();
    private Runnable bitAddedListener = null;
    private Runnable beforeActionExecutedListener = null;

    ActionCommand(Context context, ActionExecutor actionExecutor, MediaVolumeChanger mediaVolumeChanger) {
        this.context = context;
        this.actionExecutor = actionExecutor;
        this.mediaVolumeChanger = mediaVolumeChanger;
        deviceState = new DeviceState(context);
        vkrMappings = new VkrMappings(context);
    }

    void destroy() {
        halt();
        vkrMappings.destroy();
        deviceState.destroy();
    }

    /**
     * Bit and volume are added together, so prevVolumes stays exactly as long as the command.
     */
    void addBit(int bit, int prevVolume) {
        command.append(bit);
        prevVolumes.add(prevVolume);
        if (bitAddedListener != null) bitAddedListener.run();
        // Only the last bit's count-down may end the command.
        halt();
        // E.g. bits at 0 ms and 600 ms end the command at 1600 ms.
        commandDoneHandler.postDelayed(this::commandDone, COMMAND_DONE_DELAY);
    }

    void removeLastBit() {
        // Nothing to remove from an empty command, and prevVolumes is empty then too.
        if (command.length() == 0) return;
        command.deleteCharAt(command.length() - 1);
        prevVolumes.remove(prevVolumes.size() - 1);
    }

    void reset() {
        halt();
        command.setLength(0);
        prevVolumes.clear();
    }

    /**
     * Stops the count-down but keeps the bits; the next bit starts it again.
     */
    void halt() {
        // This handler only ever holds the commandDone post.
        commandDoneHandler.removeCallbacksAndMessages(null);
    }

    boolean isMappedCommandStart() {
        int state = deviceState.getCurrent();
        for (VkrMapping mapping : vkrMappings.getAll()) {
            // Also true for an exact match, and for an empty command whenever the current state
            // has any mapping.
            if (mapping.getDeviceState() == state && mapping.getCommand().startsWith(command.toString())) return true;
        }
        return false;
    }

    /**
     * An unmapped command runs nothing and leaves the volume as the presses set it. A mapped one
     * first gets back the music volume from before its first bit.
     */
    private void commandDone() {
        VkrMapping mapping = vkrMappings.getMappingWithStateAndCommand(deviceState.getCurrent(), command.toString());
        if (mapping != null) {
            // Only the first bit's volume counts: 5 raised to 7 by the presses goes back to 5; -1
            // leaves the volume as it is.
            if (prevVolumes.get(0) != -1) mediaVolumeChanger.setVolume(prevVolumes.get(0), false);
            if (beforeActionExecutedListener != null) beforeActionExecutedListener.run();
            // Actions of this app run in this process; any other owning package gets only the
            // action name.
            if (mapping.getOwningPackage().equals(context.getPackageName())) {
                Action action = LocalActions.fromName(mapping.getActionName(), mediaVolumeChanger, deviceState);
                // A name that LocalActions does not know gives null and runs nothing.
                if (action != null) actionExecutor.notifyAndExecuteLocally(action, mapping.getOwningPackage());
            }
            else actionExecutor.notifyAndExecuteRemotely(mapping.getActionName(), mapping.getOwningPackage());
        }
        // Mapped or not, the bits are cleared, so the next press starts a new command.
        reset();
    }

    void setBitAddedListener(Runnable bitAddedListener) {
        this.bitAddedListener = bitAddedListener;
    }

    void removeOnBitAddedListener() {
        bitAddedListener = null;
    }

    void setBeforeActionExecutedListener(Runnable beforeActionExecutedListener) {
        this.beforeActionExecutedListener = beforeActionExecutedListener;
    }

    void removeBeforeActionExecutedListener() {
        beforeActionExecutedListener = null;
    }

    /**
     * Non-empty and only the digits 0 to 3, e.g. "0012".
     */
    static boolean isValidCommand(String command) {
        // matches needs the whole string to match, so "" and "04" are both invalid.
        return command.matches("[0-3]+");
    }
}
