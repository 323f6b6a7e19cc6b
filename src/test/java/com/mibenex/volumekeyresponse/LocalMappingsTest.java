package com.mibenex.volumekeyresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class LocalMappingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new interface for each test, destroyed after each test.
     */
    private final VkrAppsInterface iface = new VkrAppsInterface(app);

    @After
    public void destroy() {
        iface.destroy();
    }

    @Test
    public void preferredMappingsAreTheDefaultsUntilTheUserSetsSomeAndComeBackAfterADeleteAll() {
        // With no mappings set by the user, the preferred mappings are these four defaults.
        LocalMappings.setMappingsToPreferredMappings(app, iface);
        assertEquals("[0~0011=Voice: Tell time, 0~1100=Flashlight: On/Off, 1~0000=Media volume: 0%, 1~1111=Media volume: 100%]", stored());

        LocalMappings.setMapping(app, iface, 0, "Flashlight: On", "11");
        LocalMappings.setMapping(app, iface, 1, "Voice: Tell time", "1111");
        String chosen = stored();
        // deleteAll empties the store, but the preferred mappings still follow the user's last
        // choices.
        LocalMappings.deleteAll(app);
        assertEquals("[]", stored());
        LocalMappings.setMappingsToPreferredMappings(app, iface);
        assertEquals(chosen, stored());
    }

    @Test
    public void aMappingReplacesTheOneWithTheSameStateAndCommandOnly() {
        LocalMappings.init(app, iface);
        // Returns true and replaces only the mapping with the same state and command. The other
        // defaults stay.
        assertTrue(LocalMappings.setMapping(app, iface, 0, "Flashlight: On", "1100"));
        assertTrue(LocalMappings.setMapping(app, iface, 1, "Tasker: Lights", "1111"));
        String replaced = stored();
        assertEquals("[0~0011=Voice: Tell time, 0~1100=Flashlight: On, 1~0000=Media volume: 0%, 1~1111=Tasker: Lights]", replaced);

        // An action that is not among the state's defaults is refused and replaces nothing.
        assertFalse(LocalMappings.setMapping(app, iface, 0, "Media volume: 0%", "0011"));
        assertEquals(replaced, stored());
    }

    private String stored() {
        // Sorted, so the result does not depend on the store's order. Identical entries would show
        // once.
        TreeSet<String> stored = new TreeSet<>();
        for (VkrMapping mapping : LocalMappings.getAll(app)) stored.add(mapping.getDeviceState() + "~" + mapping.getCommand() + "=" + mapping.getActionName());
        return stored.toString();
    }
}
