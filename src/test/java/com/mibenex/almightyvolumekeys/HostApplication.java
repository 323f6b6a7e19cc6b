package com.mibenex.almightyvolumekeys;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.mibenex.volumekeyresponse.VkrApplication;

/**
 * The app's own application, hosted as on a device without the sound recorder app, whose service
 * can't be bound there, and with unbinding as on a device: Robolectric otherwise reports a
 * disconnect on every unbind, which MyServiceConnection answers with a new unbind, without end.
 * Each test is a new process, so the process's DeviceState of ActionGetter starts anew.
 */
public class HostApplication extends VkrApplication {
    @Override
    public void onCreate() {
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        // Binding to this service fails, as on a device without that app.
        shadowOf(this).declareComponentUnbindable(new ComponentName("com.mibenex.volumekeysoundrecorder",
                "com.mibenex.volumekeysoundrecorder.RecorderService"));
        // Cleared before super.onCreate(), so anything the app starts there builds a new
        // DeviceState for this application.
        ActionGetter.deviceState = null;
        super.onCreate();
    }
}
