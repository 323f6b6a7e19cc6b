package com.mibenex.volumekeyresponse;

import android.app.NotificationManager;
import android.content.Context;
import android.os.VibrationEffect;

import androidx.core.app.NotificationCompat;

import com.mibenex.maselutils.MibenexUtils;

/**
 * Shows a text as a notification that goes away after its display time, and vibrates a pattern:
 * 0 default, 1 flashlight off, 2 voice (also shown heads-up), 3 error, 4 long press started.
 */
class Notifier {

    /**
     * One id for every text, so a new text replaces the shown one and destroy() cancels whichever
     * is showing.
     */
    private static final int NOTIFICATION_ID = 6664868;
    private static final String CHANNEL_ID = "Executed actions", HEADS_UP_CHANNEL_ID = "Executed actions (heads-up)";

    private Context context;

    Notifier(Context context) {
        this.context = context;
    }

    void destroy() {
        MibenexUtils.notificationManager(context).cancel(NOTIFICATION_ID);
    }

    void notify(String text, int vibrationPattern, long displayTimeMs) {
        notify(context, text, vibrationPattern, displayTimeMs);
    }

    /**
     * An empty text only vibrates.
     */
    static void notify(Context context, String text, int vibrationPattern) {
        notify(context, text, vibrationPattern, 2000L);
    }

    private static void notify(Context context, String text, int vibrationPattern, long displayTimeMs) {
        // -1 plays the waveform once with no repeat; vibrating comes before the empty-text check,
        // so an empty text still vibrates.
        MibenexUtils.vibrator(context).vibrate(VibrationEffect.createWaveform(getVibrationPattern(vibrationPattern), -1));
        if (text.isEmpty()) return;
        // Only the voice pattern goes heads-up.
        boolean headsUp = vibrationPattern == 2;
        String channelId = headsUp ? HEADS_UP_CHANNEL_ID : CHANNEL_ID;
        // Heads-up needs a high-importance channel, so each importance gets its own channel id.
        MibenexUtils.createOrUpdateNotificationChannel(context, channelId,
                headsUp ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW,
                "Shows the action that the volume keys ran", null, null);
        // setTimeoutAfter has the system remove the notification after displayTimeMs.
        MibenexUtils.showNotification(context, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.avk_notification_icon)
                .setContentTitle(text)
                .setTimeoutAfter(displayTimeMs), NOTIFICATION_ID);
    }

    static long vibrationPatternLength(int vibrationPattern) {
        long length = 0;
        // Off times count too, e.g. pattern 1 gives 0 + 40 + 120 + 40 = 200 ms.
        for (long ms : getVibrationPattern(vibrationPattern)) length += ms;
        return length;
    }

    /**
     * Off and on times in ms, starting with an off time; an unknown pattern vibrates as 0.
     */
    private static long[] getVibrationPattern(int vibrationPattern) {
        switch (vibrationPattern) {
            // {0, 40, 120, 40} starts at once, buzzes 40 ms, pauses 120 ms and buzzes 40 ms.
            case 1: return new long[]{0, 40, 120, 40};
            case 2: return new long[]{0, 150, 100, 150};
            case 3: return new long[]{0, 400, 150, 400};
            case 4: return new long[]{0, 25};
            default: return new long[]{0, 40};
        }
    }
}
