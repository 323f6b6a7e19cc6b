/*
 * Writes a debug listing of the currently active media sessions to the log, one entry per
 * controller with its package name, playback info and playback state.
 */
package com.mibenex.almightyvolumekeys;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.VkrNotificationListenerService;

import java.util.List;

class AvkUtils {

    /**
     * Private constructor stops this static-only helper from being instantiated.
     */
    private AvkUtils(){}

    static void logMediaSessions(Context context) {
        MediaSessionManager ms =(MediaSessionManager)(context.getSystemService(Context.MEDIA_SESSION_SERVICE));
        // Active sessions are requested on behalf of the notification listener component, which
        // Android requires to be enabled with notification access.
        ComponentName cn = new ComponentName(context, VkrNotificationListenerService.class);
        List<MediaController> mediaControllers = ms.getActiveSessions(cn);
        // Blank log lines frame the listing so it stands apart from surrounding output.
        MibenexUtils.log(" ");
        MibenexUtils.log("Media sessions:");
        for (MediaController mediaController : mediaControllers) {
            MibenexUtils.log(String.format("%s:\n%s\n%s",
                    mediaController.getPackageName(),
                    mediaController.getPlaybackInfo(),
                    mediaController.getPlaybackState()));
        }
        MibenexUtils.log(" ");
    }
}
