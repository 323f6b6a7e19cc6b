package com.mibenex.almightyvolumekeys;

import android.content.Context;

import com.mibenex.volumekeyresponse.Action;
import com.mibenex.volumekeyresponse.DeviceState;
import com.mibenex.volumekeyresponse.LocalActions;
import com.mibenex.volumekeyresponse.MediaVolumeChanger;
import com.mibenex.volumekeyresponse.MultiAction;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;

/**
 * This app's actions for VkrAppInterfaceImpl, found by name through reflection. No Context comes
 * with the name, so the action is built when VkrAppInterfaceImpl prepares it with one.
 */
public class ActionGetter implements VkrAppInterfaceImpl.IActionGetter {

    /** One for the app's process, made on first use, so that "Flashlight: On/Off" sees the torch events. */
    static DeviceState deviceState;

    public ActionGetter() {

    }

    /**
     * Unknown names give null.
     */
    @Override
    public Action getActionWithName(String pName) {
        // Probing with no changer and no state only checks that the name is known; the action that
        // runs is built in pickAction.
        if (LocalActions.fromName(pName, null, null) == null) return null;
        return new MultiAction() {
            @Override
            public Action pickAction(Context context) {
                // The application context outlives the context passed here, so the shared
                // DeviceState never holds a shorter-lived one.
                if (deviceState == null) deviceState = new DeviceState(context.getApplicationContext());
                return LocalActions.fromName(pName, new MediaVolumeChanger(context), deviceState);
            }
        };
    }
}
