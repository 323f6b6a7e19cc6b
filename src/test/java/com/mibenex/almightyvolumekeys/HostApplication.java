package com.mibenex.almightyvolumekeys;

import static org.robolectric.Shadows.shadowOf;

import com.mibenex.volumekeyresponse.VkrApplication;

/**
 * The app's own application, with unbinding a service as on a device: Robolectric otherwise
 * reports a disconnect on every unbind, which MyServiceConnection answers with a new unbind,
 * without end.
 */
public class HostApplication extends VkrApplication {
    @Override
    public void onCreate() {
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        super.onCreate();
    }
}
