package com.mibenex.maselutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.mibenex.volumekeyresponse.ActionExecutor;
import com.mibenex.volumekeyresponse.DeviceState;
import com.mibenex.volumekeyresponse.VkrAppInterface;
import com.mibenex.volumekeyresponse.VkrMapping;
import com.mibenex.volumekeyresponse.VkrSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;

/**
 * The cross-app interface: VkrAppInterface calls go through the ContentResolver to this app's
 * MibenexProvider, which answers them from AppInterface.
 */
@RunWith(RobolectricTestRunner.class)
public class MibenexProviderTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Calls go to this app's own package, so its MibenexProvider answers.
     */
    private final String app = context.getPackageName();

    @Test
    public void aMappingSetThroughTheProviderIsReadBackAndAnActionRuns() {
        assertTrue(VkrAppInterface.setMapping(context, app, DeviceState.IDLE, "11", "Flashlight: On/Off"));
        ArrayList<VkrMapping> mappings = VkrAppInterface.getMappings(context, app);
        assertEquals(1, mappings.size());
        assertEquals(DeviceState.IDLE, mappings.get(0).getDeviceState());
        assertEquals("11", mappings.get(0).getCommand());
        assertEquals("Flashlight: On/Off", mappings.get(0).getActionName());

        // A flash feature and camera "0" give the flashlight action a torch to switch.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager camera = context.getSystemService(CameraManager.class);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        VkrAppInterface.executeAction(context, app, "Flashlight: On/Off");
        // The action finishes on the main looper, so idle before checking the torch.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(camera).getTorchMode("0"));
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        // Broadcasts pile up in the list, so only the last one belongs to this run.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ActionExecutor.ACTION_EXECUTED_BROADCAST, last.getAction());
        // The toggle reports the half it ran: "On", because the torch started off.
        assertEquals("Flashlight: On", last.getStringExtra("actionName"));

        VkrAppInterface.executeAction(context, app, "Flashlight: On/Off");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(camera).getTorchMode("0"));
        broadcasts = shadowOf(context).getBroadcastIntents();
        assertEquals("Flashlight: Off", broadcasts.get(broadcasts.size() - 1).getStringExtra("actionName"));
    }

    @Test
    public void theGettersAnswerThroughTheProvider() {
        // An action name that is not a default action is refused, and nothing is stored (checked
        // on the next line).
        assertFalse("not a default action", VkrAppInterface.setMapping(context, app, DeviceState.IDLE, "11", "Make coffee"));
        assertEquals(0, VkrAppInterface.getMappings(context, app).size());
        assertEquals(13, VkrAppInterface.getDefaultMappings(context, app).size());
        assertEquals("Flashlight: Off~2~2000~1", VkrAppInterface.getActionData(context, app, "Flashlight: Off"));
        // An unknown action name is answered with the data of "No action", not with null.
        assertEquals("No action~3~0~2", VkrAppInterface.getActionData(context, app, "Make coffee"));
        assertEquals(0, VkrAppInterface.getMasterStatus(context, app));
        // No service is running here, which gives status 0 and version -1.
        assertEquals(-1, VkrAppInterface.getVkrVersionOfMaster(context, app));
        assertFalse(VkrAppInterface.isFlashlightOn(context, app));
        VkrSharedPreferences.putInt(context, "INT_INACTIVITY_TIMEOUT_MINUTES", 10);
        // getValue takes the provider method's name and the return type it expects. The value
        // written locally is read back through the provider.
        assertEquals(Integer.valueOf(10), MibenexProvider.getValue(context, app, "getSharedPreferenceInt", Integer.class, "INT_INACTIVITY_TIMEOUT_MINUTES"));
    }
}
