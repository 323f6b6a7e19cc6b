/*
 * Builds the built-in Action objects, each looked up by its display string. fromName maps exact
 * names to factory methods and returns null for anything else. Each factory's getName returns the
 * same string that fromName matches, so a name can be stored and later resolved to an equivalent
 * action. The tell-time variants differ only in the volume argument passed to tellTime. Turning
 * the flashlight on also schedules an automatic off through one static handler that all such
 * actions share.
 */
package com.mibenex.volumekeyresponse;

import android.content.Context;
import android.os.Handler;

import com.mibenex.maselutils.MibenexUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Easy access interface for creating standard actions.
 */
public class LocalActions {

    /**
     * Matching is exact and case-sensitive, and each string must stay identical to the getName of
     * the action it returns. deviceState is used only by the toggle, and mediaVolumeChanger only
     * by the volume and voice actions.
     */
    public static Action fromName(String name, MediaVolumeChanger mediaVolumeChanger, DeviceState deviceState) {
        switch (name) {
            case "Media volume: 100%":   return mediaVolume100(mediaVolumeChanger);
            case "Media volume: 0%":     return mediaVolume0(mediaVolumeChanger);
            case "Voice: Tell time":  return voiceTellTime(mediaVolumeChanger);
            case "Voice: Tell time (volume 100%)": return voiceTellTime100(mediaVolumeChanger);
            case "Voice: Tell time (volume 75%)": return voiceTellTime75(mediaVolumeChanger);
            case "Voice: Tell time (volume 50%)": return voiceTellTime50(mediaVolumeChanger);
            case "Flashlight: On":    return flashlightOn();
            case "Flashlight: Off":   return flashlightOff();
            case "Flashlight: On/Off": return flashlightOnOff(deviceState);
            case "No action":   return new No_action();
            default: return null;
        }
    }

    static Action mediaVolume100(MediaVolumeChanger mediaVolumeChanger) {
        return new Action() {
            @Override
            public void run(Context context) throws ExecutionException {
                mediaVolumeChanger.setVolumePercentage(100, true);
            }

            @Override
            public String getName() {
                return "Media volume: 100%";
            }
        };
    }

    static Action mediaVolume0(MediaVolumeChanger mediaVolumeChanger) {
        return new Action() {
            @Override
            public void run(Context context) throws ExecutionException {
                mediaVolumeChanger.setVolumePercentage(0, true);
            }

            @Override
            public String getName() {
                return "Media volume: 0%";
            }
        };
    }

    static Action voiceTellTime(MediaVolumeChanger mediaVolumeChanger) {
        return new Action() {
            @Override
            public void run(Context context) throws ExecutionException {
                // Passes -1 rather than a percentage; the value reaches VkrUtils.speak unchanged,
                // unlike the 100, 75 and 50 variants below.
                tellTime(context, mediaVolumeChanger, -1);
            }

            @Override
            public String getName() {
                return "Voice: Tell time";
            }

            @Override
            public int getVibrationPattern() {
                return 2;
            }
        };
    }

    static Action voiceTellTime100(MediaVolumeChanger mediaVolumeChanger) {
        return new Action() {
            @Override
            public void run(Context context) throws ExecutionException {
                tellTime(context, mediaVolumeChanger, 100);
            }

            @Override
            public String getName() {
                return "Voice: Tell time (volume 100%)";
            }

            @Override
            public int getVibrationPattern() {
                return 2;
            }
        };
    }

    static Action voiceTellTime75(MediaVolumeChanger mediaVolumeChanger) {
        return new Action() {
            @Override
            public void run(Context context) throws ExecutionException {
                tellTime(context, mediaVolumeChanger, 75);
            }

            @Override
            public String getName() {
                return "Voice: Tell time (volume 75%)";
            }

            @Override
            public int getVibrationPattern() {
                return 2;
            }
        };
    }

    static Action voiceTellTime50(MediaVolumeChanger mediaVolumeChanger) {
        return new Action() {
            @Override
            public void run(Context context) throws ExecutionException {
                tellTime(context, mediaVolumeChanger, 50);
            }

            @Override
            public String getName() {
                return "Voice: Tell time (volume 50%)";
            }

            @Override
            public int getVibrationPattern() {
                return 2;
            }
        };
    }

    /**
     * A null return from speak is thrown as an ExecutionException at once. A failure reported
     * later through the error callback goes to ActionExecutor.notifyExecutionError instead of
     * being thrown.
     */
    static void tellTime(Context context, MediaVolumeChanger mediaVolumeChanger, int volumePercent) throws Action.ExecutionException {
        if (VkrUtils.speak(context, LocalActions::getCurrentTimeString,
                () -> ActionExecutor.notifyExecutionError(context, "TTS error"), mediaVolumeChanger, volumePercent) == null) throw new Action.ExecutionException("TTS error");
    }

    private static String getCurrentTimeString(Locale locale) {
        // SHORT style for the given locale; for example, US English gives a form like "3:45 PM".
        return DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(new Date());
    }

    /**
     * This is static, so all flashlight-on actions share it: each new turn-on cancels the previous
     * auto-off and starts a fresh countdown. It binds to the looper of the thread that runs the
     * action.
     */
    static private Handler flashlightTimeoutHandler;

    static Action flashlightOn() {
        return new Action() {
            @Override
            public void run(Context context) throws ExecutionException {
                if (!VkrUtils.setFlashlight(context, true))
                    throw new ExecutionException("Flashlight error");
                VkrSharedPreferences sp = new VkrSharedPreferences(context);
                // The default is 5 minutes when nothing is stored.
                int timeoutMinutes = sp.getInt(VkrSharedPreferences.INT_FLASHLIGHT_TIMEOUT_MINUTES, 5);
                // The preferences wrapper is created only for this read and is destroyed right
                // after it.
                sp.destroy();
                if (flashlightTimeoutHandler != null)
                    flashlightTimeoutHandler.removeCallbacksAndMessages(null);
                flashlightTimeoutHandler = new Handler();
                // 5 minutes becomes 5 * 60 * 1000 = 300,000 ms; the 60L literal keeps the product
                // in long arithmetic, so large minute values cannot overflow int.
                flashlightTimeoutHandler.postDelayed(() ->
                        MibenexUtils.justTry(() -> VkrUtils.setFlashlight(context, false)), timeoutMinutes * 60L * 1000);
            }

            @Override
            public boolean isAvailable(Context context) {
                return VkrUtils.isFlashlightAvailable(context);
            }

            @Override
            public String getName() {
                return "Flashlight: On";
            }
        };
    }

    static Action flashlightOff() {
        return new Action() {
            @Override
            public void run(Context context) throws ExecutionException {
                if (!VkrUtils.setFlashlight(context, false))
                    throw new ExecutionException("Flashlight error");
            }

            @Override
            public boolean isAvailable(Context context) {
                return VkrUtils.isFlashlightAvailable(context);
            }

            @Override
            public String getName() {
                return "Flashlight: Off";
            }

            @Override
            public int getVibrationPattern() {
                return 1;
            }
        };
    }

    /**
     * The choice is made at run time from the DeviceState torch field, and a fresh action is built
     * each time; with the torch on, this picks flashlightOff.
     */
    static Action flashlightOnOff(DeviceState deviceState) {
        return new MultiAction() {
            @Override
            public Action pickAction(Context context) {
                return deviceState.isFlashlightOn() ? flashlightOff() : flashlightOn();
            }

            @Override
            public boolean isAvailable(Context context) {
                return VkrUtils.isFlashlightAvailable(context);
            }
        };
    }

    static boolean isMediaExtremeVolumeAction(String action) {
        // getName never reads the changer, so null is passed only to obtain the two names for
        // comparison.
        return mediaVolume0(null).getName().equals(action) || mediaVolume100(null).getName().equals(action);
    }

    /**
     * Its run method is empty, so executing it has no effect, and unlike the other actions here it
     * overrides getNotifyOrder to NOTIFY_ORDER_NEVER.
     */
    public static class No_action extends Action {
        @Override
        public String getName() {
            return "No action";
        }

        @Override
        public void run(Context context) throws ExecutionException { }

        @Override
        public int getNotifyOrder() {
            return NOTIFY_ORDER_NEVER;
        }
    }

    /**
     * A notice-only action: run does nothing, the display time is set to 4000 ms, and fromName
     * cannot produce it, so callers construct it directly.
     */
    static class Max_volume_bounce_heads_up extends Action {
        @Override
        public String getName() {
            return "Click ⇧⇧⇧⇧ for 100% volume";
        }

        @Override
        public void run(Context context) throws ExecutionException { }

        @Override
        public long getNotifyDisplayTime() {
            return 4000;
        }

        @Override
        public int getVibrationPattern() {
            return 2;
        }
    }

    /**
     * The 0% counterpart of the notice above, with the same empty run, 4000 ms display time and
     * vibration pattern.
     */
    static class Min_volume_bounce_heads_up extends Action {
        @Override
        public String getName() {
            return "Click ⇩⇩⇩⇩ for 0% volume";
        }

        @Override
        public void run(Context context) throws ExecutionException { }

        @Override
        public long getNotifyDisplayTime() {
            return 4000;
        }

        @Override
        public int getVibrationPattern() {
            return 2;
        }
    }
}
