/*
 * Tracks what the device is doing (media playback, screen on or off, torch state and a separate
 * recorder service) and fans each change out to lists of Runnables that callers register. The
 * constructor registers every system callback, and destroy unregisters them once, guarded by
 * isDestroyed. getCurrent reduces the live state to one of four integer codes, with a running
 * recording taking precedence over playback. Torch changes are kept both in an instance field and
 * in default shared preferences, so the static isFlashlightOn(Context) can answer without a
 * DeviceState instance.
 */
package com.mibenex.volumekeyresponse;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.MyServiceConnection;

import java.util.ArrayList;
import java.util.List;

public class DeviceState {

    /**
     * The codes are contiguous from 0 to 3, and isState depends on that for its range check; str
     * and fromStr map them to names and back, and unknown input in either direction falls to
     * OTHER.
     */
    public static final int IDLE = 0, MUSIC = 1, SOUNDREC = 2, OTHER = 3;
    private BroadcastReceiver fallbackRecStartReceiver;
    private boolean isDestroyed = false;

    /**
     * Field initializers have already created the listener lists, but context and both managers
     * must be assigned before the setup calls, because each setup method reads them.
     */
    public DeviceState(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        setupMediaChangeCallbacks();
        setupScreenStateCallbacks();
        setupFlashlightCallbacks();
        setupSoundRecCallbacks();
    }

    /**
     * A second call returns immediately. Callbacks and receivers are taken down in the reverse
     * order of setup, and the recorder connection and its receiver are handled last.
     */
    public void destroy() {
        if(isDestroyed) return;
        isDestroyed = true;
        MibenexUtils.justTry(() -> audioManager.unregisterAudioPlaybackCallback(audioPlaybackCallback));
        MibenexUtils.unregisterReceiver(context, screenOffReceiver);
        MibenexUtils.unregisterReceiver(context, screenOnReceiver);
        MibenexUtils.justTry(() -> cameraManager.unregisterTorchCallback(torchCallback));
        destroySoundRecCallbacks();
    }

    /**
     * Checks run in priority order. For example, a recording during music gives SOUNDREC (2), a
     * call with nothing playing gives OTHER (3), and no playback plus a normal audio mode gives
     * IDLE (0). Torch state is never considered here.
     */
    public int getCurrent() {
        if (isSoundRecOn()) return SOUNDREC;
        if (MibenexUtils.isMediaPlaying(context)) return MUSIC;
        else if (audioManager.getMode() == AudioManager.MODE_RINGTONE) return OTHER;
        else if (audioManager.getMode() == AudioManager.MODE_IN_CALL) return OTHER;
        else if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) return OTHER;
        else return IDLE;
    }

    /**
     * Matching ignores case, so "Music" gives MUSIC, while "other" or any unrecognized text gives
     * OTHER; a null argument throws NullPointerException at toLowerCase.
     */
    public static int fromStr(String str) {
        switch (str.toLowerCase()) {
            case "idle": return IDLE;
            case "music": return MUSIC;
            case "soundrec": return SOUNDREC;
            default: return OTHER;
        }
    }

    // Media change

    private ArrayList<Runnable> onMediaChangeList = new ArrayList<>();
    private AudioManager audioManager;
    private AudioManager.AudioPlaybackCallback audioPlaybackCallback = null;

    /**
     * Nothing stops duplicates: adding the same Runnable twice makes it run twice per playback
     * change.
     */
    public void addMediaChangeCallback(Runnable call) {
        onMediaChangeList.add(call);
    }

    /**
     * Every playback configuration change runs all media callbacks; the configs list is ignored,
     * so listeners must query the state themselves.
     */
    private void setupMediaChangeCallbacks() {
        audioPlaybackCallback = new AudioManager.AudioPlaybackCallback() {
            @Override
            public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                for (Runnable r: onMediaChangeList) r.run();
            }
        };
        audioManager.registerAudioPlaybackCallback(audioPlaybackCallback, null);
    }

    // Screen on/off

    private ArrayList<Runnable> onScreenOffList = new ArrayList<>();
    private ArrayList<Runnable> onScreenOnList = new ArrayList<>();
    private BroadcastReceiver screenOffReceiver = null, screenOnReceiver = null;

    void addScreenOffCallback(Runnable call) {
        onScreenOffList.add(call);
    }

    void addScreenOnCallback(Runnable call) {
        onScreenOnList.add(call);
    }

    /**
     * Separate receivers, one per action, so each list runs only for its own broadcast.
     */
    private void setupScreenStateCallbacks() {
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (Runnable r: onScreenOffList) r.run();
            }
        };
        screenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (Runnable r: onScreenOnList) r.run();
            }
        };
        MibenexUtils.registerReceiver(context, screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        MibenexUtils.registerReceiver(context, screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    // Flashlight on/off

    private ArrayList<Runnable> onFlashlightOnList = new ArrayList<>();
    private ArrayList<Runnable> onFlashlightOffList = new ArrayList<>();
    private CameraManager cameraManager;
    private CameraManager.TorchCallback torchCallback = null;

    public void addFlashlightOnCallback(Runnable call) {
        onFlashlightOnList.add(call);
    }

    public void addFlashlightOffCallback(Runnable call) {
        onFlashlightOffList.add(call);
    }

    /**
     * The last value reported by the torch callback. It stays false if no flashlight is available,
     * because no callback is then registered.
     */
    private boolean isFlashlightOn = false;

    /**
     * Without a flashlight this returns before any callback exists, so neither torch list ever
     * runs.
     */
    private void setupFlashlightCallbacks() {
        if (!VkrUtils.isFlashlightAvailable(context)) return;
        torchCallback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                // A report from any camera id overwrites the single field. Preferences are written
                // before the listeners run, so a listener that calls the static isFlashlightOn
                // already sees the new value.
                isFlashlightOn = enabled;
                if (enabled) {
                    setFlashlightStateInSharedPrefs(true);
                    for (Runnable r: onFlashlightOnList) r.run();
                } else {
                    setFlashlightStateInSharedPrefs(false);
                    for (Runnable r: onFlashlightOffList) r.run();
                }
            }
        };
        cameraManager.registerTorchCallback(torchCallback, null);
    }

    private Context context;

    private void setFlashlightStateInSharedPrefs(boolean enabled) {
        // SharedPreferences.apply updates the in-memory value at once and writes to disk in the
        // background, so in-process readers see the change immediately.
        MibenexUtils.defaultSharedPrefs(context).edit().putBoolean("flashlight_on", enabled).apply();
    }

    /**
     * This returns false whenever VkrServiceManager reports NO_MASTER, whatever value is stored,
     * and it also returns false if nothing has been stored yet.
     */
    public static boolean isFlashlightOn(Context context) {
        if (VkrServiceManager.getMasterStatus(context) == VkrStatus.NO_MASTER) return false;
        return MibenexUtils.defaultSharedPrefs(context).getBoolean("flashlight_on", false);
    }

    // Soundrec start/stop

    private ArrayList<Runnable> onSoundRecStartList = new ArrayList<>();
    private ArrayList<Runnable> onSoundRecStopList = new ArrayList<>();
    private MyServiceConnection soundRecorderService = null;

    public void addSoundRecStartCallback(Runnable call) {
        onSoundRecStartList.add(call);
    }

    public void addSoundRecStopCallback(Runnable call) {
        onSoundRecStopList.add(call);
    }

    /**
     * This stays false until the connection exists and reports that it is running; the null check
     * also covers calls made before setup.
     */
    public boolean isSoundRecOn() {
        return soundRecorderService != null && soundRecorderService.isRunning();
    }

    /**
     * The connection targets a service in a separate recorder package. Binding only starts when
     * that package broadcasts REC_START, and the connection's own start and stop events are then
     * relayed to this class's lists.
     */
    private void setupSoundRecCallbacks() {
        ComponentName vkr_sound_recorder = new ComponentName("com.mibenex.volumekeysoundrecorder",
                "com.mibenex.volumekeysoundrecorder.RecorderService");
        soundRecorderService = new MyServiceConnection(context, vkr_sound_recorder);
        // Binds to the recorder service when it announces a recording start
        fallbackRecStartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                soundRecorderService.initBind();
                MibenexUtils.log("Rec start (fallback)");
            }
        };
        MibenexUtils.registerReceiver(context, fallbackRecStartReceiver,
                new IntentFilter("com.mibenex.volumekeysoundrecorder.REC_START_BROADCAST"));
        // These wrapper lambdas read the lists when they run, so start and stop callbacks added
        // after setup are still run.
        soundRecorderService.addOnStartCallback(() -> { for (Runnable r: onSoundRecStartList) r.run(); });
        soundRecorderService.addOnStopCallback(() -> { for (Runnable r: onSoundRecStopList) r.run(); });
    }

    private void destroySoundRecCallbacks() {
        // The connection is destroyed before its trigger receiver is unregistered.
        soundRecorderService.destroy();
        MibenexUtils.unregisterReceiver(context, fallbackRecStartReceiver);
    }

    /**
     * Example: 0 and 3 give true, while -1 and 4 give false.
     */
    public static boolean isState(int state) {
        return state >= IDLE && state <= OTHER;
    }

    /**
     * Any value outside 0 to 2, valid or not, prints as "OTHER"; for example, str(7) gives
     * "OTHER".
     */
    public static String str(int state) {
        switch (state) {
            case IDLE: return "IDLE";
            case MUSIC: return "MUSIC";
            case SOUNDREC: return "SOUNDREC";
            default: return "OTHER";
        }
    }

    /**
     * This reads the callback-driven field and ignores the shared preferences that the static
     * overload consults.
     */
    public boolean isFlashlightOn() {
        return isFlashlightOn;
    }
}
