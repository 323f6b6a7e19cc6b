package com.mibenex.volumekeyresponse;

import static com.mibenex.almightyvolumekeys.UiSteps.enableAccessibilityService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The volume key response as the system runs it: the accessibility service is enabled in the
 * settings and connected, mappings are stored through LocalMappings, and each key press reaches the
 * service as key events while the system moves the music volume and sends its volume broadcast.
 */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that System.currentTimeMillis(), which times the presses, follows the looper's clock
@Config(instrumentedPackages = "com.mibenex.volumekeyresponse")
public class VolumeKeyResponseTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = context.getSystemService(AudioManager.class);
    private final CameraManager camera = context.getSystemService(CameraManager.class);
    private VkrAccessibilityService service;

    @Before
    public void setUp() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The torch starts off, so the first toggle turns it on.
        camera.setTorchMode("0", false);
        enableAccessibilityService(context);
        // Volume 7 sits well inside the music range (0 to 15 here), so the key steps are not
        // clamped.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }

    @Test
    public void twoVolumeUpPressesTurnTheFlashlightOnThenOff() {
        map(DeviceState.IDLE, "Flashlight: On/Off", "11");
        startService();

        press("11");
        // Each press moved the volume one step while the command was entered: 7 + 2 = 9.
        assertEquals(9, volume());
        // 1100 ms after the last key up is enough for the command to count as finished and run.
        idle(1100);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertEquals(List.of("Flashlight: On"), executed());
        assertEquals("Flashlight: On", notificationText());
        // The last vibration pattern, as off/on durations: one 40 ms pulse for On.
        assertArrayEquals(new long[]{0, 40}, shadowOf(context.getSystemService(Vibrator.class)).getPattern());
        // The music volume from before the command is put back
        assertEquals(7, volume());

        press("11");
        idle(1100);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertEquals(List.of("Flashlight: On", "Flashlight: Off"), executed());
        assertEquals("Flashlight: Off", notificationText());
        // Off vibrates two 40 ms pulses, 120 ms apart.
        assertArrayEquals(new long[]{0, 40, 120, 40}, shadowOf(context.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void tellTimeSpeaksTheCurrentTimeOnceTheEngineIsReady() {
        map(DeviceState.IDLE, "Voice: Tell time", "11");
        startService();

        press("11");
        idle(1100);
        // Kept now, because the second press makes a new engine.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Asked again before the first engine is ready: each engine speaks and fails for itself
        press("11");
        idle(1100);
        assertEquals(List.of("Voice: Tell time", "Voice: Tell time"), executed());
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine reports that it is ready only when the test calls its listener.
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis())), shadowOf(first).getLastSpokenText());
        assertNull(shadowOf(second).getLastSpokenText());
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.ERROR);
        // The engine that failed is shut down, and the first one is left as it was.
        assertTrue(shadowOf(second).isShutdown());
        assertFalse(shadowOf(first).isShutdown());
    }

    @Test
    public void tellTimeWithoutAudioFocusShowsTheTtsErrorAndSpeaksNothing() {
        map(DeviceState.IDLE, "Voice: Tell time", "11");
        startService();
        // With audio focus refused, the action does not count as executed and no engine is made.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);

        press("11");
        idle(1100);
        assertEquals("TTS error", notificationText());
        assertEquals(List.of(), executed());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void unmappedCommandsRunNothingAndLeaveTheVolume() {
        map(DeviceState.IDLE, "Flashlight: On/Off", "11");
        startService();

        // "1", "111" and "00" are not mapped. Their steps stay: 7 + 1 + 3 - 2 = 9.
        press("1");
        idle(1100);
        press("111");
        idle(1100);
        press("00");
        idle(1100);
        assertEquals(List.of(), executed());
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertEquals(9, volume());
        assertEquals(null, notificationText());
    }

    @Test
    public void theMappingsOfTheCurrentDeviceStateRun() {
        map(DeviceState.IDLE, "Flashlight: On/Off", "11");
        map(DeviceState.MUSIC, "Media volume: 100%", "11");
        startService();

        press("11");
        idle(1100);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // The IDLE mapping ran and the volume went back to 7.
        assertEquals(7, volume());

        // With music playing, only the MUSIC mappings apply. The torch stays on and the volume is
        // set to 15.
        playMusic();
        press("11");
        idle(1100);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertEquals(15, volume());
        assertEquals(List.of("Flashlight: On", "Media volume: 100%"), executed());
    }

    @Test
    public void aLongPressIsOneBitAndHoldsTheVolume() {
        // One long volume-up press makes the command "3".
        map(DeviceState.IDLE, "Flashlight: On", "3");
        startService();

        // The system repeats the step after its key repeat delay, then quickly while held
        key(true, 0, 500, 550, 600);
        // The first vibration marks that a long press was noticed.
        assertArrayEquals("long press started", new long[]{0, 25}, shadowOf(context.getSystemService(Vibrator.class)).getPattern());
        // Four system steps would make 11, but the service holds 7 while the key is held.
        assertEquals(7, volume());
        idle(1100);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertEquals(List.of("Flashlight: On"), executed());
        assertEquals(7, volume());
    }

    @Test
    public void theMusicVolumeIsKeptOffItsExtremesUnlessAnActionSetsThem() {
        VkrAppsInterface iface = new VkrAppsInterface(context);
        LocalMappings.init(context, iface);
        iface.destroy();
        // 15 is the top of the music range here.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        startService();
        // Moved off the maximum at start, and the keys cannot bring it back
        assertEquals(14, volume());
        playMusic();

        press("1111");
        // Each up press reached 15 and was pulled back to 14.
        assertEquals(14, volume());
        idle(1100);
        assertEquals(List.of("Media volume: 100%"), executed());
        assertEquals(15, volume());

        press("0000");
        idle(1100);
        assertEquals(List.of("Media volume: 100%", "Media volume: 0%"), executed());
        assertEquals(0, volume());

        // Nor down to the minimum once the keys moved it off
        press("10");
        assertEquals(1, volume());
    }

    @Test
    public void aForceStopThroughTheFlagAndBroadcastEndsTheResponse() {
        map(DeviceState.IDLE, "Flashlight: On/Off", "11");
        startService();
        // 2 while the service runs. It becomes 0 once the force stop's broadcast arrives within
        // the 100 ms.
        assertEquals(2, VkrServiceManager.getMasterStatus(context));

        VkrServiceManager.forceStop(context, 2);
        idle(100);
        assertEquals(0, VkrServiceManager.getMasterStatus(context));
        press("11");
        idle(1100);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertEquals(List.of(), executed());
    }

    @Test
    public void afterTheInactivityTimeOutOnlyScreenOnBringsTheResponseBack() {
        // A one-minute time-out.
        VkrSharedPreferences.putInt(context, "INT_INACTIVITY_TIMEOUT_MINUTES", 1);
        map(DeviceState.IDLE, "Flashlight: On/Off", "11");
        startService();

        // Back on before the time-out: the response stays on
        screen(false);
        // 30 s is half the time-out. Both waits add the same 1500 ms, so only the 30 s against the
        // 60 s differs.
        idle(1500 + 30_000);
        screen(true);
        // A minute with the screen on does not end the response: the time-out counts only while
        // the screen is off.
        idle(60_000);
        press("11");
        idle(1100);
        press("11");
        idle(1100);
        assertEquals(List.of("Flashlight: On", "Flashlight: Off"), executed());

        screen(false);
        // Past the time-out, so the presses below run nothing.
        idle(1500 + 60_000);
        press("11");
        idle(1100);
        assertEquals(List.of("Flashlight: On", "Flashlight: Off"), executed());

        screen(true);
        // Screen on brings the response back with no wait. The torch was off, so the toggle runs
        // On.
        press("11");
        idle(1100);
        assertEquals(List.of("Flashlight: On", "Flashlight: Off", "Flashlight: On"), executed());
    }

    private void map(int deviceState, String actionName, String command) {
        VkrAppsInterface iface = new VkrAppsInterface(context);
        assertTrue(LocalMappings.setMapping(context, iface, deviceState, actionName, command));
        iface.destroy();
        // Runs the tasks that the store posted.
        idle(0);
    }

    private void startService() {
        service = Robolectric.buildService(VkrAccessibilityService.class).create().get();
        // create() does not connect the service, so it is connected by hand as the system would.
        service.onServiceConnected();
        idle(100);
    }

    /** Short presses: '1' volume up, '0' volume down. */
    private void press(String bits) {
        // Each bit is a separate press with one system step at once.
        for (char bit : bits.toCharArray()) key(bit == '1', 0);
    }

    /**
     * Holds a volume key: the service gets the key events, and at each given time (ms) the system
     * moves the music volume one step and sends its volume broadcast.
     */
    private void key(boolean up, long... stepTimes) {
        int code = up ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        long time = 0;
        for (long stepTime : stepTimes) {
            // Step times count from key down, so the waits are their differences. For 0, 500, 550,
            // 600 the waits are 0, 500, 50 and 50 ms.
            idle(stepTime - time);
            time = stepTime;
            // As the system does: the volume moves first, then the broadcast goes out.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume() + (up ? 1 : -1), 0);
            context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        }
        // The key is held 20 ms past the last step. The 250 ms after release keeps presses apart.
        idle(20);
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(250);
    }

    private void playMusic() {
        // Active media playback puts the device in the MUSIC state.
        shadowOf(audio).setActivePlaybackConfigurationsFor(List.of(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()), true);
        idle(0);
    }

    private void screen(boolean on) {
        // Set before the broadcast, so a receiver that reads PowerManager sees the new state.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(on);
        context.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        idle(0);
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private List<String> executed() {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            // Executed actions in the order they were sent. Other broadcasts are skipped.
            if (ActionExecutor.ACTION_EXECUTED_BROADCAST.equals(intent.getAction())) names.add(intent.getStringExtra("actionName"));
        }
        return names;
    }

    /** The title of the executed action's notification, null when none shows. */
    private String notificationText() {
        for (Notification notification : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // The channel id is matched by its start.
            if (notification.getChannelId().startsWith("Executed actions")) return notification.extras.getString(Notification.EXTRA_TITLE);
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
