/*
 * Static helpers for volume key handling: torch control, spoken announcements with audio focus and
 * a temporary media volume, conversion between digit-string key commands and readable text, a
 * brief full-screen overlay around an action, permission texts, media metadata lookup, and a chain
 * of troubleshooting dialogs. The speech path runs speak, then requestVoiceAudioFocus, then
 * initAndSpeak. The engine callbacks raise the volume when the utterance starts, and restore it
 * and release focus when it ends or fails. Command strings use the digits 0 to 3 for key presses,
 * which the presentation and phrase methods decode. Troubleshooting starts at
 * troubleshootVkrProblems, and each dialog button leads to the next private dialog method.
 */
package com.mibenex.volumekeyresponse;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.PermissionUtils;

import java.util.ArrayList;
import java.util.Locale;

public class VkrUtils {
	/**
	 * Overwritten by every initAndSpeak call; each engine is shut down through its own callbacks.
	 */
	private static TextToSpeech tts;

	/**
	 * Returns false without touching the camera when the device reports no flash feature.
	 * Otherwise it switches the torch of the first camera ID, and any exception, including index 0
	 * failing on an empty ID list, yields false.
	 */
	public static boolean setFlashlight(Context context, boolean flashlightOn) {
		if (!isFlashlightAvailable(context)) {
			return false;
		}
		try {
			CameraManager cameraManager = MibenexUtils.cameraManager(context);
			String cameraId = cameraManager.getCameraIdList()[0];
			cameraManager.setTorchMode(cameraId, flashlightOn);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isFlashlightAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	/**
	 * Returns true as soon as the torch callback is registered, before the torch has actually
	 * changed. Returns false when there is no camera or the camera lookup throws.
	 */
	public static boolean toggleFlashlight(Context context) {
		CameraManager cameraManager = MibenexUtils.cameraManager(context);
		try {
			String[] cameraIdArray = cameraManager.getCameraIdList();
			if (cameraIdArray.length == 0) {
				return false;
			}
			toggleFlashlight(context, cameraIdArray[0]);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Toggles by reading the torch state through a callback: on registration the camera service
	 * reports each camera's current mode. The first report for the target camera unregisters the
	 * listener and sets the opposite mode, so the toggle happens once. Reports for other cameras
	 * are ignored.
	 */
	private static void toggleFlashlight(Context context, String targetCameraId) {
		CameraManager cameraManager = MibenexUtils.cameraManager(context);
		cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
			@Override
			public void onTorchModeChanged(String cameraId, boolean isOn) {
				if (!cameraId.equals(targetCameraId)) {
					return;
				}
				cameraManager.unregisterTorchCallback(this);
				setFlashlight(context, !isOn);
			}
		}, null);
	}
	
	/**
	 * Supplies the text to speak, given the default locale at the moment the engine is ready.
	 */
	public interface SpeechGetter {
		public String getSpeech(Locale language);
	}
	
	/**
	 * A volumePercentage of -1 means leave the media volume alone. It is forced to -1 when
	 * volumeChanger is null, so the callbacks never use a null changer. Returns the engine, or
	 * null when audio focus is refused.
	 */
	public static TextToSpeech speak(Context context, SpeechGetter speechGetter, Runnable onError, MediaVolumeChanger volumeChanger, int volumePercentage) {
		if (volumeChanger == null) {
			volumePercentage = -1;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		AudioFocusRequestCompat afrc = requestVoiceAudioFocus(audioManager);
		// Without audio focus nothing is spoken, and onError runs.
		if (afrc == null) {
			onError.run();
			MibenexUtils.log("Tts audio focus fail");
			return null;
		}
		// Captured before speaking so the media volume can be put back after the utterance ends or
		// fails.
		int prevMusicVolume = MibenexUtils.getVolume(audioManager, AudioManager.STREAM_MUSIC);
		// Effectively final copy for the lambdas, since volumePercentage may have been reassigned
		// above.
		int targetVolumePercentage = volumePercentage;
		// The three callbacks are before-speech, after-speech and failure. Both ending paths
		// restore the previous music volume when one was set and abandon focus; only the failure
		// path also calls onError.
		return initAndSpeak(
				context,
				speechGetter,
				() -> {
					if (targetVolumePercentage != -1) {
						volumeChanger.setVolumePercentage(targetVolumePercentage, false);
					}
				},
				() -> {
					if (targetVolumePercentage != -1) {
						volumeChanger.setVolume(prevMusicVolume, false);
					}
					abandonAudioFocus(audioManager, afrc);
				},
				() -> {
					if (targetVolumePercentage != -1) {
						volumeChanger.setVolume(prevMusicVolume, false);
					}
					abandonAudioFocus(audioManager, afrc);
					onError.run();
				}
		);
	}
	
	/**
	 * Speaks without changing the media volume.
	 */
	public static TextToSpeech speak(Context context, SpeechGetter speechGetter, Runnable onError) {
		return speak(context, speechGetter, onError, null, -1);
	}
	
	/**
	 * The static field holds the newest engine; each engine's callbacks act on that engine alone,
	 * so overlapping calls each speak and shut down their own.
	 */
	private static TextToSpeech initAndSpeak(Context context, SpeechGetter speechGetter, Runnable onBeforeSpeech, Runnable onAfterSpeech, Runnable onFail) {
		// The one-element holder lets the init lambda refer to the engine under construction,
		// which a local variable assigned from the same expression cannot do.
		TextToSpeech[] engine = new TextToSpeech[1];
		tts = engine[0] = new TextToSpeech(
				context,
				status -> {
					// engine[0] can still be null if the callback fires before the constructor returns.
					if ((engine[0] == null) || (status == TextToSpeech.ERROR) || (speechGetter == null)) {
						MibenexUtils.log("Tts engine init error");
						onFail.run();
						if (engine[0] != null) {
							engine[0].shutdown();
						}
						return;
					}
					
					// Speech is tagged as accessibility speech on the music stream, the same
					// attributes used for the audio focus request.
					if (engine[0].setAudioAttributes(new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
							.setLegacyStreamType(AudioManager.STREAM_MUSIC)
							.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
							.build())
							== TextToSpeech.ERROR) {
						MibenexUtils.log("Tts engine audio attributes error");
						onFail.run();
						if (engine[0] != null) {
							engine[0].shutdown();
						}
						return;
					}
					
					// KEY_PARAM_VOLUME ranges from 0 to 1, so 1 plays at the engine's full level
					// relative to the stream.
					Bundle audioParams = new Bundle();
					audioParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
					audioParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1);
					
					// The text is fetched only after a successful init, so the getter sees the
					// locale in effect at speaking time.
					String speech = speechGetter.getSpeech(Locale.getDefault());
					// QUEUE_FLUSH drops anything still queued on this engine, and the speech text
					// doubles as the utterance ID handed to the listener.
					if (engine[0].speak(
							speech,
							TextToSpeech.QUEUE_FLUSH,
							audioParams,
							speech)
							== TextToSpeech.ERROR) {
						MibenexUtils.log("Tts speech queuing error:");
						MibenexUtils.log(String.format("%s, %s", speech, audioParams));
						onFail.run();
						if (engine[0] != null) {
							engine[0].shutdown();
						}
						return;
					}
					
					// The listener is attached after queuing. Each terminal callback shuts this
					// engine down, so an engine serves a single utterance.
					engine[0].setOnUtteranceProgressListener(new UtteranceProgressListener() {
						@Override
						public void onStart(String s) {
							MibenexUtils.log("Voice started: " + speech);
							onBeforeSpeech.run();
						}
						
						@Override
						public void onDone(String s) {
							MibenexUtils.log("Voice done: " + speech);
							onAfterSpeech.run();
							if (engine[0] != null) {
								engine[0].shutdown();
							}
						}
						
						@Override
						public void onError(String s) {
							MibenexUtils.log("Voice error: " + speech);
							onFail.run();
							if (engine[0] != null) {
								engine[0].shutdown();
							}
						}
					});
				}
		);
		return tts;
	}
	
	/**
	 * Requests transient focus that lets other audio duck instead of stopping, and the change
	 * listener ignores later focus changes. A refused request returns null, which speak treats as
	 * failure.
	 */
	private static AudioFocusRequestCompat requestVoiceAudioFocus(AudioManager audioManager) {
		AudioFocusRequestCompat afrc =
				new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
						.setOnAudioFocusChangeListener(
								focusChange -> {}
						)
						.setAudioAttributes(
								new AudioAttributesCompat.Builder()
										.setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
										.setLegacyStreamType(AudioManager.STREAM_MUSIC)
										.setUsage(AudioAttributesCompat.USAGE_ASSISTANCE_ACCESSIBILITY)
										.build()
						)
						.setWillPauseWhenDucked(false)
						.build();
		if (AudioManagerCompat.requestAudioFocus(audioManager, afrc) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return null;
		} else {
			return afrc;
		}
	}
	
	/**
	 * Accepts a null request, in which case nothing is abandoned.
	 */
	private static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequestCompat afrc) {
		if (afrc != null) {
			AudioManagerCompat.abandonAudioFocusRequest(audioManager, afrc);
		}
	}
	
	/**
	 * The first entry is "Not set" for the empty command, followed by each command from the
	 * resource array in order. Every entry must use only the digits 0 to 3, or the presentation
	 * call throws.
	 */
	public static ArrayList<String> getAllVolumeKeyCommandPresentations(Context context) {
		String[] commands = context.getResources().getStringArray(R.array.volume_key_commands);
		ArrayList<String> result = new ArrayList<>();
		result.add(getVolumeKeyCommandPresentation(""));
		for (String command : commands) {
			result.add(getVolumeKeyCommandPresentation(command));
		}
		return result;
	}
	
	/** Commands are digit strings: 0 = down, 1 = up, 2 = long down, 3 = long up. */
	public static String getVolumeKeyCommandPresentation(String command) {
		if (command.equals("")) {
			return "Not set";
		}
		// Each digit appends a word and an arrow, and the final arrow is then cut off. For
		// example, "02" becomes "Volume Down→Long Down→" and then "Volume Down→Long Down". Any
		// other character throws.
		String result = "Volume ";
		for (char c : command.toCharArray()) {
			if (c == '0') {
				result += "Down→";
			} else if (c == '1') {
				result += "Up→";
			} else if (c == '2') {
				result += "Long Down→";
			} else if (c == '3') {
				result += "Long Up→";
			} else {
				throw new RuntimeException("Dead end");
			}
		}
		return result.substring(0, result.length() - 1);
	}
	
	/**
	 * Reverses getVolumeKeyCommandPresentation. The two-word labels are replaced before "Down" and
	 * "Up", otherwise "Long Down" would turn into "Long 0". For example, "Volume Up→Long Down"
	 * gives "Up→Long Down", then "Up→2", then "1→2", then "12".
	 */
	public static String getVolumeKeyCommandFromPresentation(String presentation) {
		if (presentation.equals("Not set")) {
			return "";
		}
		return presentation
				.replaceFirst("Volume ", "")
				.replaceAll("Long Down", "2")
				.replaceAll("Long Up", "3")
				.replaceAll("Down", "0")
				.replaceAll("Up", "1")
				.replaceAll("→", "");
	}
	
	/**
	 * Only logs when overlay permission is missing. Otherwise it shows an invisible, untouchable
	 * full-screen window, waits for it to attach plus 100 ms, runs the action and then removes the
	 * window.
	 */
	public static void runWithScreenOverlay(Context context, Runnable action) {
		if (!PermissionUtils.hasOverlayWindowPermission(context)) {
			MibenexUtils.log("Requires screen overlay permission");
			return;
		}
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		View windowView = setupScreenOverlay(context, windowManager);
		windowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Removing the listener first keeps the action to a single run even if the view is
				// attached again.
				windowView.removeOnAttachStateChangeListener(this);
				// The Handler is created inside the attach callback, so it posts to the UI thread
				// that attached the view.
				new Handler().postDelayed( () -> {
					action.run();
					destroyScreenOverlay(windowManager, windowView);
				}, 100);
			}
			
			@Override
			public void onViewDetachedFromWindow(View v) {
				windowView.removeOnAttachStateChangeListener(this);
			}
		});
	}
	
	/**
	 * MATCH_PARENT on both axes, a translucent pixel format and FLAG_NOT_TOUCHABLE give a window
	 * that covers the screen and passes touches through. TYPE_APPLICATION_OVERLAY is the window
	 * type that needs the overlay permission the caller checks.
	 */
	private static View setupScreenOverlay(Context context, WindowManager windowManager) {
		View windowView = new View(context);
		
		int fullscreenWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int fullscreenHeight = ViewGroup.LayoutParams.MATCH_PARENT;
		int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		int notTouchableFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		int alphaFormat = PixelFormat.TRANSLUCENT;
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(fullscreenWidth, fullscreenHeight, windowType, notTouchableFlags, alphaFormat);
		layoutParams.gravity = Gravity.START | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		
		windowManager.addView(windowView, layoutParams);
		return windowView;
	}
	
	private static void destroyScreenOverlay(WindowManager windowManager, View windowView) {
		MibenexUtils.justTry( () -> windowManager.removeView(windowView));
	}
	
	/**
	 * Checks each permission from the resource list. ACCESS_NOTIFICATION_POLICY is reported
	 * whenever the notification listener class is enabled as an accessibility service; every other
	 * permission is reported only when not granted.
	 */
	public static ArrayList<String> getMissingPermissions(Context context) {
		ArrayList<String> result = new ArrayList<>();
		for (String permission : getNeededPermissions(context)) {
			if (permission.equals("android.permission.ACCESS_NOTIFICATION_POLICY")
					 && MibenexUtils.isEnabledAccessibilityService(context, VkrNotificationListenerService.class)) {
				result.add(permission);
				continue;
			}
			if (!PermissionUtils.hasPermission(context, permission)) {
				result.add(permission);
			}
		}
		return result;
	}
	
	public static ArrayList<String> getNeededPermissions(Context context) {
		return MibenexUtils.toArrayList(context.getResources().getStringArray(R.array.appSpecificPermissions));
	}
	
	/**
	 * Looks up a string resource named after the permission's extension. getIdentifier returns 0
	 * when no such resource exists, which yields an empty text and a log line.
	 */
	public static String getWhyPermissionText(Context context, String permission) {
		String whyPermissionResourceName = "why_permission__" + MibenexUtils.extractExtension(permission);
		int whyPermissionResourceId = context.getResources().getIdentifier(whyPermissionResourceName, "string", context.getPackageName());
		String result;
		if (whyPermissionResourceId == 0) {
			result = "";
			MibenexUtils.log("Add why_permission to res: " + permission);
		} else {
			result = context.getResources().getString(whyPermissionResourceId);
		}
		return result;
	}
	
	/**
	 * Both texts embed the shared background-service explanation as a format argument.
	 */
	public static String getWhyNotificationAccessText(Context context) {
		return context.getString(R.string.why_notification_access, context.getString(R.string.why_background_service));
	}
	
	public static String getWhyAccessibilityAccessText(Context context) {
		return context.getString(R.string.why_accessibility_access, context.getString(R.string.why_background_service));
	}
	
	
	
	
	/**
	 * Joins the per-mapping sentences into one text, sorted by action name on a copy so the
	 * caller's list keeps its order. Every sentence after the first is decapitalized, and each but
	 * the last has its trailing period replaced by a comma, the localized "or" and a line break,
	 * as in "Click volume up to play, or" followed by "double click volume down to pause.". Empty
	 * input gives an empty string. The long-press guide is appended only when requested and some
	 * mapping uses a long press.
	 */
	public static String getMappingsHelp(Context context, ArrayList<VkrMapping> vkrMappings, boolean withLongPressGuide, boolean appendCommandAsPresentation) {
		if (vkrMappings.isEmpty()) {
			return "";
		}
		ArrayList<VkrMapping> mappingList = new ArrayList<>(vkrMappings);
		mappingList.sort((vm1, vm2) -> vm1.getActionName().compareTo(vm2.getActionName()));
		StringBuilder sb = new StringBuilder();
		boolean needLongPressGuide = false;
		for (int i = 0; i < mappingList.size(); i++) {
			VkrMapping vkrMapping = mappingList.get(i);
			String mappingsHelp = getMappingsHelp(context, vkrMapping, appendCommandAsPresentation);
			if (i > 0) {
				mappingsHelp = MibenexUtils.decapitalize(mappingsHelp);
			}
			if (i != mappingList.size() - 1) {
				mappingsHelp = mappingsHelp.substring(0, mappingsHelp.length() - 1) + String.format(", %s\n", context.getText(R.string.or));
			}
			sb.append(mappingsHelp);
			if (vkrMapping.hasLongPressCommand()) {
				needLongPressGuide = true;
			}
		}
		if (withLongPressGuide && needLongPressGuide) {
			sb.append("\n\n").append(context.getText(R.string.long_press_guide));
		}
		return sb.toString();
	}
	
	/**
	 * Builds "<command description> [arrow form ]to <action description>.", and the trailing
	 * period is what the list version replaces.
	 */
	public static String getMappingsHelp(Context context, VkrMapping vkrMapping, boolean appendCommandAsPresentation) {
		return String.format("%s %sto %s.",
				getCommandDescription(vkrMapping.getCommand()),
				appendCommandAsPresentation ? vkrMapping.getCommandArrowPresentation() + " " : "",
				getActionDescription(context, vkrMapping.getActionName()).toLowerCase()
		);
	}
	
	/**
	 * Splits the command into the prefix returned by the helper and the remainder, then describes
	 * each. A non-empty remainder is joined with "followed by" and starts in lowercase.
	 */
	public static String getCommandDescription(String command) {
		String commandStart = MibenexUtils.extractSameCharacterPrefix(command);
		String remainderCommand = command.replaceFirst(commandStart, "");
		String result;
		String commandStartExplanation = phrase(commandStart, true);
		String remainderCommandExplanation = phrase(remainderCommand, false);
		if (remainderCommandExplanation.length() == 0) {
			result = commandStartExplanation;
		} else {
			result = String.format("%s followed by %s", phrase(commandStart, true), phrase(remainderCommand, false));
		}
		return result;
	}
	
	/**
	 * An empty command gives an empty phrase, which getCommandDescription uses to detect a missing
	 * remainder. Otherwise the start and the direction are joined by a space; for example, "00"
	 * gives "double click volume down".
	 */
	private static String phrase(String command, boolean firstUpperCase) {
		if (command.length() == 0) {
			return "";
		}
		String phraseStart = phraseStart(command);
		String phraseEnd = phraseEnd(command);
		String phrase = phraseStart + " " + phraseEnd;
		if (firstUpperCase) {
			phrase = MibenexUtils.capitalize(phrase);
		}
		return phrase;
	}
	
	/**
	 * Names only runs of one to three identical clicks or a single long press. Other strings give
	 * an empty start, leaving just the direction after the space.
	 */
	private static String phraseStart(String command) {
		switch (command) {
			case "0":
			case "1":
				return "click volume";
			case "2":
			case "3":
				return "long press volume";
			case "00":
			case "11":
				return "double click volume";
			case "000":
			case "111":
				return "triple click volume";
		}
		return "";
	}
	
	/**
	 * Direction comes from the first character alone: 0 and 2 mean down, 1 and 3 mean up. phrase
	 * passes only non-empty strings, since charAt(0) would throw on an empty one.
	 */
	private static String phraseEnd(String command) {
		char firstChar = command.charAt(0);
		switch (firstChar) {
			case '0':
			case '2':
				return "down";
			case '1':
			case '3':
				return "up";
		}
		return "";
	}
	
	/**
	 * An unknown action name yields an empty description instead of failing.
	 */
	public static String getActionDescription(Context context, String actionName) {
		Action action = VkrAppInterfaceImpl.getAction(context, actionName);
		if (action == null) {
			return "";
		}
		return action.getDescription();
	}
	
	
	
	/**
	 * Any state other than idle, music or sound recording falls through to the in-call text.
	 */
	public static String getNoMappingsReason(Context context, int deviceState) {
		switch (deviceState) {
			case DeviceState.IDLE:
				return context.getString(R.string.no_mappings_when_idle);
			case DeviceState.MUSIC:
				return context.getString(R.string.no_mappings_when_music);
			case DeviceState.SOUNDREC:
				return context.getString(R.string.no_mappings_when_soundrec);
			default:
				return context.getString(R.string.no_mappings_when_in_call);
		}
	}
	
	
	/**
	 * Reads the package list, destroys the list, then returns true as soon as one package has its
	 * notification listener component enabled. The component class name is the same in every
	 * package.
	 */
	public static boolean hasAnyVkrAppNotificationAccess(Context context) {
		VkrAppList vkrAppList = new VkrAppList(context);
		ArrayList<String> packages = vkrAppList.getVkrAppPackages();
		vkrAppList.destroy();
		for (String pkg : packages) {
			if (MibenexUtils.isEnabledNotificationListenerService(context, new ComponentName(pkg, VkrNotificationListenerService.class.getCanonicalName()))) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Stops every service of the known apps, then stores the stability preference as true only for
	 * ACCESSIBILITY_MASTER and false for any other type.
	 */
	public static void forcePrepareForNotificationListenerServiceMasterRequest(Context context, int serviceType) {
		VkrAppsInterface vkrAppsInterface = new VkrAppsInterface(context);
		vkrAppsInterface.forceStopAllVkrServices();
		vkrAppsInterface.destroy();
		boolean enabled = serviceType == VkrStatus.ACCESSIBILITY_MASTER;
		VkrSharedPreferences.putBoolean(context, VkrSharedPreferences.BOOLEAN_PREFER_STABILITY_IMPROVEMENT, enabled);
	}
	
	/**
	 * Prefers the display title over the plain title and falls back to empty text when neither
	 * exists or there is no metadata. The result is then passed through the helper's
	 * removeExtension.
	 */
	public static String getTitle(MediaController controller) {
		if (controller.getMetadata() == null) {
			return "";
		}
		String title = controller.getMetadata().getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
		if (title == null) {
			title = controller.getMetadata().getString(MediaMetadata.METADATA_KEY_TITLE);
		}
		if (title == null) {
			title = "";
		}
		return MibenexUtils.removeExtension(title);
	}
	
	/**
	 * Album artist is preferred over track artist; missing metadata or values give an empty
	 * string.
	 */
	public static String getArtist(MediaController controller) {
		if (controller.getMetadata() == null) {
			return "";
		}
		String artist = controller.getMetadata().getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
		if (artist == null) {
			artist = controller.getMetadata().getString(MediaMetadata.METADATA_KEY_ARTIST);
		}
		if (artist == null) {
			artist = "";
		}
		return artist;
	}
	
	/**
	 * Missing metadata or album gives an empty string.
	 */
	public static String getAlbum(MediaController controller) {
		if (controller.getMetadata() == null) {
			return "";
		}
		String album = controller.getMetadata().getString(MediaMetadata.METADATA_KEY_ALBUM);
		if (album == null) {
			album = "";
		}
		return album;
	}
	
	
	
	
	
	/**
	 * Offers the stability fix. Accepting starts a master request for ACCESSIBILITY_MASTER from
	 * this activity and passes along its component and intent extras.
	 */
	private static void enableStability(AppCompatActivity context, VkrStatus vkrStatus) {
		MibenexUtils.showDialog(
				new AlertDialog.Builder(context)
						.setTitle(" ")
						.setIcon(com.mibenex.maselutils.R.drawable.icon_info)
						.setMessage("This stability fix can solve many problems. You should try it if" +
								" something isn't working as expected. "
								+ "\n\nFor example, some devices suffer from lazy key presses (first volume"
								+ " click does nothing). This fix can fix that to make it work as you want. "
								+ "\n\nSome devices experience a problem where volume clicking"
								+ " stops working after some time. This can fix it.")
						.setPositiveButton("Try fix!", (d, i) -> {
							VkrServiceManager.newVkrMasterRequest_dialogVersion(
									context,
									context.getLifecycle(),
									VkrStatus.ACCESSIBILITY_MASTER,
									vkrStatus,
									() -> {

									},
									context.getComponentName(),
									context.getIntent().getExtras()
							);
						})
						.create()
		);
	}
	
	/**
	 * Opens an email to the support address, with the app name in the subject and version
	 * information as the body.
	 */
	public static void sendReportNotWorkingEmail(Context context) {
		MibenexUtils.sendEmail(context,
				"support@mail.example",
				MibenexUtils.getAppName(context) + " not working",
				MibenexUtils.getFormattedVersionInfo(context)
		);
	}
	
	private static void sendFeedbackOrReportNotWorking(Context context) {
		MibenexUtils.showDialog(
				new AlertDialog.Builder(context)
						.setTitle(" ")
						.setIcon(com.mibenex.maselutils.R.drawable.icon_info)
						.setMessage(R.string.ouch_too_bad_not_working_headsup)
						.setNegativeButton(
								"Report not working",
								(d1, i1) -> VkrUtils.sendReportNotWorkingEmail(context)
						)
						.create()
		);
	}
	
	/**
	 * Reached when accessibility is already master; "Still no luck" leads to the report dialog.
	 */
	private static void describeVolumeKeysControlMediaSetting(Context context) {
		MibenexUtils.showDialog(
				new AlertDialog.Builder(context)
						.setTitle(" ")
						.setIcon(com.mibenex.maselutils.R.drawable.icon_info)
						.setMessage(MibenexUtils.textWithTagsToFormattedText(
								"Please go into device settings and look for a setting called <b>Use "
										+ "volume keys for media</b> or something like that, and make sure "
										+ "it's enabled."))
						.setPositiveButton("Got it!", null)
						.setNegativeButton(
								"Still no luck",
								(d, i) -> {
									sendFeedbackOrReportNotWorking(context);
								}
						)
						.create()
		);
	}
	
	/**
	 * The condition holds exactly when the current status is ACCESSIBILITY_MASTER, which shows the
	 * media-setting advice. Any other status offers the stability fix.
	 */
	private static void showStabilityFixOrEmailHeadsUp(AppCompatActivity context, VkrStatus vkrStatus) {
		VkrSharedPreferences vkrSharedPreferences = new VkrSharedPreferences(context);
		boolean preferStability = vkrSharedPreferences.getBoolean(
				VkrSharedPreferences.BOOLEAN_PREFER_STABILITY_IMPROVEMENT, false);
		if (vkrStatus.getCurrent() == VkrStatus.ACCESSIBILITY_MASTER
				&& (vkrStatus.getCurrent() != VkrStatus.NO_MASTER || preferStability)) {
			describeVolumeKeysControlMediaSetting(context);
		} else {
			enableStability(context, vkrStatus);
		}
	}
	
	/**
	 * "Not helping" moves on to the stability check.
	 */
	private static void showScreenOffScreenOnFixHeadsUp(AppCompatActivity context, VkrStatus vkrStatus) {
		MibenexUtils.showDialog(
				new AlertDialog.Builder(context)
						.setTitle(" ")
						.setIcon(com.mibenex.maselutils.R.drawable.icon_info)
						.setMessage("Try turn off screen and back on.")
						.setPositiveButton("Got it!", null)
						.setNegativeButton(
								"Not helping",
								(d, i) -> VkrUtils.showStabilityFixOrEmailHeadsUp(context, vkrStatus)
						)
						.create()
		);
	}
	
	private static void showScreenOffLongPressHeadsUp(Context context) {
		MibenexUtils.showHeadsUpDialog(context,
				"Unfortunately, <b>screen off long press</b> doesn't work on all devices."
						+ " Please try short clicks instead if you're one of the affected.",
				null);
	}
	
	private static void showScreenOffHeadsUp(Context context) {
		MibenexUtils.showHeadsUpDialog(context,
				"Some devices require a 'Screen off fix' for volume keys to work when screen is off. "
						+ "If you're one of the affected, please enable it in settings.",
				null);
	}
	
	/**
	 * Entry point of the troubleshooting flow. With no master, it requests one using the preferred
	 * service type and confirms success in a heads-up. Otherwise it asks what is failing and
	 * routes each button to its own heads-up.
	 */
	public static void troubleshootVkrProblems(AppCompatActivity activity, VkrStatus vkrStatus, VkrSharedPreferences vkrSharedPreferences) {
		if (vkrStatus.getCurrent() == VkrStatus.NO_MASTER) {
			VkrServiceManager.newVkrMasterRequest_dialogVersion(
					activity,
					activity.getLifecycle(),
					vkrSharedPreferences.getPreferredServiceType(),
					vkrStatus,
					() -> {
						MibenexUtils.showHeadsUpDialog(
								activity,
								"Volume key response activated.",
								null
						);
					},
					activity.getComponentName(),
					activity.getIntent().getExtras()
			);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
					.setTitle(" ")
					.setIcon(com.mibenex.maselutils.R.drawable.icon_info)
					.setMessage("What isn't working?")
					.setPositiveButton(
							"Long press",
							(d, i) -> VkrUtils.showScreenOffLongPressHeadsUp(activity)
					)
					.setNeutralButton(
							"Something else",
							(d, i) -> VkrUtils.showScreenOffScreenOnFixHeadsUp(activity, vkrStatus)
					);
			// The screen-off option is offered only while the silent-music screen-off setting is
			// off or unset.
			if (!vkrSharedPreferences.getBoolean(VkrSharedPreferences.BOOLEAN_USE_SCREEN_OFF_SILENT_MUSIC, false)) {
				dialog.setNegativeButton(
						"Commands when screen is off",
						(d, i) -> VkrUtils.showScreenOffHeadsUp(activity)
				);
			}
			MibenexUtils.showDialog(
					dialog.create()
			);
		}
	}
}
