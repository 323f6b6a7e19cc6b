/*
 * Collects static helpers for an Android app: starting other apps and settings screens by intent
 * with a toast as fallback, dialogs, file copying and sharing, stream volume, preferences,
 * serialization to text, HTML-styled text, colors, view-tree searches, notifications, media
 * sessions and unit conversion. Every member is static. The shared state is one tracked
 * AlertDialog that each showDialog path replaces, a timestamp used by runAndBlockNext, a lazily
 * created main-thread Handler behind postDelayedLive, and the time of the last quit request for
 * quitSecondTime. Many helpers turn failures into false, null or an empty list through justTry or
 * catch blocks. log has an empty body, so every message routed through it produces no output.
 */
package com.mibenex.maselutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.MediaMetadataRetriever;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ShareCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.Lifecycle;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("UnusedReturnValue")
public class MibenexUtils
{
    /**
     * Content type that isMediaPlaying ignores: playback tagged as sonification, as used for UI
     * and alert sounds, is not treated as media.
     */
    public static final int AUDIO_CONTENT_TYPE_NOT_REGARDED_AS_MEDIA = AudioAttributes.CONTENT_TYPE_SONIFICATION;

    @SuppressWarnings("unused")
    public static void logException(Throwable e) { log(MibenexUtils.getStackTrace(e)); }

    /**
     * Always uses the long duration; a null message is shown as the text "null" rather than being
     * passed to makeText.
     */
    public static void toast(Context ctx, String msg) { Toast.makeText(ctx, msg == null ? "null" : msg, Toast.LENGTH_LONG).show(); }

    public static void logAndToast(Context ctx, String msg)
    {
        log(msg);
        toast(ctx, msg);
    }

    /**
     * Captures the current call stack by creating a throwaway Exception inside getStackTrace() and
     * passes its text to log.
     */
    public static void logStackTrace() { log(MibenexUtils.getStackTrace()); }

    /**
     * Reopens this app's own launcher entry through launchApp, using the package name of ctx.
     */
    public static void gotoMainActivity(Context ctx) { launchApp(ctx, ctx.getPackageName()); }

    /**
     * Returns false when the package has no launchable activity (null intent) or when
     * startActivity throws; true only means the start call returned normally.
     */
    public static boolean launchApp(Context ctx, String packageName)
    {
        Intent intent = getLaunchAppIntent(ctx, packageName);
        if ( intent == null )
            return false;

        try
        {
            ctx.startActivity(intent);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is missing or declares no launcher
     * activity; launchApp relies on that null.
     */
    public static Intent getLaunchAppIntent(Context ctx, String packageName)
    {
        return ctx.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static void openAppOnPlayStore(Context ctx, String id, boolean newTask)
    {
        // The market: scheme is tried first; id is a package name such as "com.example.app" and is
        // appended to the query unencoded.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        if ( newTask )
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Among all activities that resolve the market intent, only the one in package
        // com.android.vending is targeted explicitly, so no chooser appears and other market
        // handlers are ignored.
        final List<ResolveInfo> otherApps = ctx.getPackageManager().queryIntentActivities(appIntent, 0);
        for (ResolveInfo otherApp: otherApps)
        {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
            {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                appIntent.setComponent(componentName);
                // Returns right after starting, so the web fallback below runs only when no
                // matching store activity was found.
                ctx.startActivity(appIntent);
                return;
            }
        }

        // Fallback when the store app is absent: the same id on the store's web page, opened by
        // any browser.
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        if ( newTask )
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            ctx.startActivity(webIntent);
        }
        catch (Exception e)
        {
            // With no handler at all, the hint uses the last dot-separated segment of id, e.g.
            // "com.example.app" gives "Find app on play-store".
            toast(ctx, "Find " + MibenexUtils.extractExtension(id) + " on play-store");
        }
    }

    public static void openWeb(Context ctx, String url)
    {
        // ActivityNotFoundException when no app handles the URL, or any other exception, is turned
        // into a toast asking for a browser.
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try
        {
            ctx.startActivity(webIntent);
        }
        catch (Exception e)
        {
            toast(ctx, "Please install a browser");
        }
    }

    public static void gotoTtsSettings(Context ctx)
    {
        // Opens the text-to-speech settings screen by its action string; if no activity handles it
        // the user is told to look for it manually.
        Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
        try
        {
            ctx.startActivity(intent);
        }
        catch (Exception e)
        {
            toast(ctx, "Find Text-to-speech in device settings");
        }
    }

    public static void openNotificationListenerSettings(Context ctx)
    {
        // Same pattern as gotoTtsSettings: the notification access list is opened by action
        // string, with a toast on failure.
        Intent appIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        try
        {
            ctx.startActivity(appIntent);
        }
        catch (Exception e)
        {
            toast(ctx, "Find 'Notification access' in device settings");
        }
    }

    public static void openInstalledAccessibilityServicesPage(Context ctx)
    {
        Intent intent = new Intent();
        // Targets the installed-services activity of the system settings app by explicit
        // component; on failure it falls back to openAccessibilitySettings, which in turn falls
        // back to a toast, giving two levels of fallback.
        ComponentName com = new ComponentName( "com.android.settings", "com.android.settings.Settings$AccessibilityInstalledServiceActivity" );
        intent.setComponent( com );
        try
        {
            ctx.startActivity(intent);
        }
        catch (Exception e)
        {
            openAccessibilitySettings(ctx);
        }
    }

    public static void openAccessibilitySettings(Context ctx)
    {
        Intent appIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        try
        {
            ctx.startActivity(appIntent);
        }
        catch (Exception e)
        {
            toast(ctx, "Find Accessibility in device settings");
        }
    }

    public static void sendEmail(Context ctx, String to, String subject, String text)
    {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:")); // only email apps should handle this

        // EXTRA_EMAIL takes an array, so the single recipient is wrapped in a one-element array.
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{to});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT   , text);
        try
        {
            // The chooser lets the user pick the mail app each time; a start failure only reaches
            // log.
            ctx.startActivity(Intent.createChooser(i, "Send email..."));
        }
        catch (Exception ex)
        {
            log("Install a email app");
        }
    }

    public static void startActivityFromBackground(Context context, ComponentName componentName, Bundle extra)
    {
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // Extras are copied into the intent only when a bundle is given.
        if ( extra != null )
            intent.putExtras(extra);
        // NEW_TASK is needed when context is not an Activity, such as a service or receiver;
        // CLEAR_TOP removes activities stacked above an existing instance of the target in that
        // task. Start failures are swallowed by justTry.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        justTry(() -> { context.startActivity(intent); });
    }


    public static void fadeInThisActivity(Activity activity, long durationMs)
    {
        View contentView = activity.findViewById(android.R.id.content);
        // The duration defined in R.anim.fade_in is replaced by durationMs, and the animation runs
        // on android.R.id.content, the parent of the layout set by setContentView.
        Animation anim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in);
        anim.setDuration(durationMs);
        contentView.startAnimation(anim);
    }

    public static void showHeadsUpDialog(Context ctx, CharSequence message, Runnable onExit)
    {
        // Checked here too because ctx.getString below would throw before showDialog's own null
        // check is reached.
        if (ctx == null)
        {
            log("Can't create dialog: NULL context");
            return;
        }

        // The button text comes from R.string.GOT_IT and onExit is bound to that button only; no
        // dismiss action is passed, so closing by back press or outside tap does not run onExit.
        showInfoDialog(ctx, null, message, ctx.getString(R.string.GOT_IT), onExit, null, null, null);
    }

    /**
     * Chains up to four heads-up dialogs: each next one is shown from the previous one's button
     * action, and onExit runs after the last button press. An empty list does nothing, and more
     * than four messages shows nothing and only reaches log.
     */
    public static void showNestedHeadsUpDialogs(Context ctx, ArrayList<CharSequence> messages, Runnable onExit)
    {
        if ( messages.size() == 0 )
        {
            return;
        }
        else if ( messages.size() == 1 )
        {
            showHeadsUpDialog(ctx, messages.get(0), onExit);
        }
        else if ( messages.size() == 2 )
        {
            // With two messages, pressing the button on the first shows the second, whose button
            // then runs onExit.
            showHeadsUpDialog(ctx, messages.get(0), () -> showHeadsUpDialog(ctx, messages.get(1), onExit));
        }
        else if ( messages.size() == 3 )
        {
            showHeadsUpDialog(ctx, messages.get(0), () -> showHeadsUpDialog(ctx, messages.get(1),
                    () -> showHeadsUpDialog(ctx, messages.get(2), onExit)));
        }
        else if ( messages.size() == 4 )
        {
            showHeadsUpDialog(ctx, messages.get(0), () -> showHeadsUpDialog(ctx, messages.get(1),
                    () -> showHeadsUpDialog(ctx, messages.get(2),
                    () -> showHeadsUpDialog(ctx, messages.get(3), onExit))));
        }
        else
        {
            log("Dead end!");
        }
    }

    /**
     * The single dialog shown through showDialog(AlertDialog); every dialog helper here replaces
     * it, so at most one of them is open at a time, and hideDialog closes it.
     */
    private static AlertDialog alertDialog;
    /**
     * Builds and shows an AlertDialog with optional buttons: a null button text leaves that button
     * out and its action unused. Both button handlers dismiss before running their action, and
     * onDismiss, when set, fires on every dismissal, including button presses and replacement by a
     * later showDialog call.
     */
    public static void showDialog(Context ctx,
                                  int icon,
                                  CharSequence title,
                                  CharSequence message,
                                  String optBtnText    , Runnable optAction    ,
                                  String negBtnText    , Runnable negAction    ,
                                  Runnable onDismiss)
    {
        if (ctx == null)
        {
            log("Can't create dialog: NULL context");
            return;
        }

        if (message != null)
            message = textWithTagsToFormattedText(message);

        // A null title becomes a single space rather than no title, so the title row, where the
        // icon is drawn, still appears.
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx).setIcon(icon).setTitle(title == null ? " " : title);
        if (message != null)
            alert.setMessage(message);

        if ( optBtnText != null )
            alert.setPositiveButton(optBtnText, (dialog, whichButton) ->
        {
            dialog.dismiss();

            if (optAction != null)
                optAction.run();
        });

        if (negBtnText != null)
            alert.setNegativeButton(negBtnText, (dialog, id) ->
            {
                dialog.dismiss();
                if ( negAction != null )
                    negAction.run();
            });

        if (onDismiss != null)
            alert.setOnDismissListener(dialog -> onDismiss.run());

        showDialog(alert.create());
    }

    public static void showInfoDialog(Context ctx,
                                      CharSequence title,
                                      CharSequence message,
                                      String optBtnText,                 Runnable onBtnPressed,
                                      String optNegative,                Runnable onNegativePressed,
                                      Runnable onDismiss)
    {
        // Same as showDialog with the info icon fixed.
        showDialog(ctx, R.drawable.icon_info, title, message, optBtnText, onBtnPressed, optNegative,
                onNegativePressed, onDismiss);
    }

    public static void showTextInputDialog(Context context,
                                           CharSequence title,
                                           RunnableWithString onTextInput, // Called when user hits Confirm ( "OK" )
                                           String initInputFieldText)      // initial text val
    {

        // The typed text is read only when OK is pressed and is handed to onTextInput; Cancel
        // cancels the dialog without any callback. The dialog goes through the shared showDialog,
        // so it replaces any dialog already open.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        final EditText input = new EditText(context);

        input.setText(initInputFieldText);

        builder.setView(input);

        builder.setPositiveButton("OK", (dialog, which) ->
        {
            String inputText = input.getText().toString();
            onTextInput.run(inputText);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        showDialog(builder.create());
    }

    public static void showListDialog(Context context,
                                      CharSequence dialogTitle,
                                      ArrayList<CharSequence> items,
                                      RunnableWithCharSequence onItemSelected)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);
        // The items are copied into an array for the builder and the tapped position is mapped
        // back into the same list, so items must not change while the dialog is open.
        builder.setItems(items.toArray(new CharSequence[0]), (dialog, which) ->
        {
            onItemSelected.run(items.get(which));
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        showDialog(builder.create());
    }

    public static void showCustomDialog(Context context,
                                        CharSequence headText,
                                        CharSequence message,
                                        View view)
    {
        // No buttons are added; the dialog closes only by back press, outside tap, hideDialog or a
        // later showDialog.
        showDialog(new AlertDialog.Builder(context)
                .setTitle(headText)
                .setMessage(message)
                .setView(view)
                .create());
    }

    public static void showDialog(AlertDialog dialog)
    {
        try
        {
            // The previously tracked dialog is dismissed before the new one is tracked and shown.
            // If show throws, e.g. when the context's window is gone, a toast appears instead and
            // alertDialog already points at the new dialog.
            if ( alertDialog != null )
                alertDialog.dismiss();

            alertDialog = dialog;
            alertDialog.show();
        }
        catch (Exception e)
        {
            Toast.makeText(dialog.getContext(), "Error showing dialog", Toast.LENGTH_LONG).show();
        }
    }

    public static void hideDialog()
    {
        // Only the tracked dialog is closed; the reference is kept, so a later showDialog
        // dismisses it again, which has no further effect.
        if ( alertDialog != null )
            alertDialog.dismiss();
    }

    //region REGULAR SETTINGS ACTIONS \/

    public static void setDnd(NotificationManager nm, boolean on)
    {
        // On means priority-only interruptions and off means all; these calls need notification
        // policy access granted to the app, otherwise the platform throws SecurityException.
        if ( on )
            nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        else
            nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
    }

    public static boolean dndIsOn(NotificationManager nm)
    {
        // Any filter other than ALL counts as on, so priority-only, alarms-only and total silence
        // all return true.
        return nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    //endregion

    //region FILE STUFF

    public static void copy(File src, File dst) throws IOException
    {
        // Streams src into dst through a 1 KB buffer, creating or truncating dst. Both streams are
        // closed by try-with-resources even when a read or write throws, and the IOException
        // reaches the caller.
        try (InputStream in = new FileInputStream(src))
        {
            try (OutputStream out = new FileOutputStream(dst))
            {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream and, with a non-empty buffer, never 0, so the
                // loop ends only at end of file.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Deletes contents depth-first, emptying each subdirectory before deleting it so the directory
     * delete can succeed; dir itself is kept and delete failures are ignored.
     */
    public static void deleteAllInDir(File dir)
    {
        File[] tempFiles = dir.listFiles();

        // listFiles returns null when dir is not a directory or cannot be read, so such input is a
        // no-op.
        if (tempFiles == null)
            return;

        for (File file : tempFiles)
        {
            if (file.isDirectory())
                deleteAllInDir(file);

            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    // "example.mp3" -> "example"
    public static String removeExtension(String fileNameWithOrWithoutExtension)
    {
        // Reverses the name, strips everything up to and including the first dot (a reversed
        // extension without spaces), then reverses back: "a.tar.gz" -> "zg.rat.a" -> "rat.a" ->
        // "a.tar". A name with no dot, or whose extension contains a space, is returned unchanged.
        return reverse(reverse(fileNameWithOrWithoutExtension).replaceFirst("^[^ ]+?\\.", ""));
    }

    // "example.mp3" -> "mp3"
    public static String extractExtension(String fileNameWithExtension)
    {
        // Removes the base name plus its dot, leaving the extension: "a.tar.gz" gives "gz". With
        // no dot the base name equals the input, nothing matches, and the whole input comes back.
        return fileNameWithExtension.replace(removeExtension(fileNameWithExtension) + ".", "");
    }

    /**
     * Files.write adds a line separator after text, so each call writes one line; APPEND is used
     * for an existing file and CREATE makes a new one. IOExceptions are logged to logcat with tag
     * "<ME>" and not rethrown.
     */
    public static void appendTextToFile(File file, String text)
    {
        //region write to file
        try
        {
            if (Files.exists(file.toPath()))
            {
                Files.write(file.toPath(), Collections.singletonList(text), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
            }
            else
            {
                Files.write(file.toPath(), Collections.singletonList(text), StandardCharsets.UTF_8, StandardOpenOption.CREATE);
            }
        }
        catch (IOException e)
        {
            Log.i("<ME>", "Error appending to file: " + MibenexUtils.getStackTrace(e));
        }
        //endregion
    }

    public static File getSharableTempDir(Context context)
    {
        // Null when PermissionUtils.isExternalStorageWritable() reports false; otherwise the
        // "temp" folder under the external cache dir, which is not created here because
        // getSharableUri creates it on demand.
        if ( !PermissionUtils.isExternalStorageWritable() )
            return null;

        File dir = new File(context.getExternalCacheDir(), "temp");
        return dir;
    }

    public static void clearSharableTempDir(Context context)
    {
        File dir = getSharableTempDir(context);

        // A null dir, meaning storage is not writable, skips the clear.
        if ( dir != null )
            deleteAllInDir(dir);
    }

    /**
     * Returns a content Uri for fileToShare through FileProvider, or null on any failure. A file
     * not already directly inside sharableTempDir is first copied there under its own name,
     * overwriting an earlier copy of that name, and the Uri then points at the copy, so later
     * changes to the original are not seen by the receiver.
     */
    public static Uri getSharableUri(Context context, @NonNull File fileToShare, File sharableTempDir)
    {
        //region guards and setup
        if ( !fileToShare.isFile() )
            return null;

        // Files already in sharableTempDir are shared in place; File.equals compares path strings,
        // so the same folder spelled differently still triggers a copy.
        if ( fileToShare.getParentFile() == null || !fileToShare.getParentFile().equals(sharableTempDir) )
        {
            // mkdir creates only the last level, so the external cache directory must already
            // exist.
            if ( (!sharableTempDir.exists() || !sharableTempDir.isDirectory()) && !sharableTempDir.mkdir() )
            {
                log("Failed to create sharable-temp-dir");
                return null;
            }

            File copy = new File(sharableTempDir, fileToShare.getName());
            try
            {
                copy(fileToShare, copy);
                fileToShare = copy;
            }
            catch (IOException e)
            {
                log("Failed to copy to sharable-temp-dir");
                return null;
            }
        }
        //endregion

        Uri uri;
        try
        {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority in the provider's XML; the authority must match the
            // provider declared in the manifest.
            uri = FileProvider.getUriForFile(context, "com.mibenex.volumekeysoundrecorder.fileprovider", fileToShare);
        }
        catch (IllegalArgumentException e)
        {
            log("Failed to obtain sharable uri");
            return null;
        }

        return uri;
    }

    public static boolean showShareFileDialog(Activity activity, ArrayList<Uri> sharableUris)
    {
        // An empty list returns false without starting anything.
        if ( sharableUris.size() == 0 )
            return false;

        // The MIME type of the first Uri is used for the whole set, so mixed files are announced
        // as that first type.
        String mime = activity.getContentResolver().getType(sharableUris.get(0));
        ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(activity);
        shareBuilder.setType(mime);

        for (Uri uri : sharableUris)
            shareBuilder.addStream(uri);

        Intent shareIntent = shareBuilder.createChooserIntent();
        // Grants receivers read access to the content Uris, which a FileProvider otherwise refuses
        // to other apps.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            activity.startActivity(shareIntent);
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
        return true;
    }

    public static boolean showShareFileDialog(Activity activity, Uri sharableUri)
    {
        // Wraps the single Uri in a list for the multi-Uri overload.
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(sharableUri);
        return showShareFileDialog(activity, uris);
    }

    public static boolean openFile(Context context, Uri uri)
    {
        // The viewer is chosen by the MIME type the content resolver reports for uri; read access
        // is granted and any start failure gives false.
        String mime = context.getContentResolver().getType(uri);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try
        {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    //endregion

    //region MEDIA STUFF

    public static void requestFocusAndShowKeyboard(Context ctx, EditText et)
    {
        // Focus is requested even when ctx is null; the keyboard is shown only when the focus
        // request succeeded. SHOW_IMPLICIT marks the request as not explicitly made by the user.
        if ( !et.requestFocus() || ctx == null )
            return;

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if ( imm == null )
            return;

        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context thisActivity, View view)
    {
        if ( thisActivity == null )
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) thisActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if ( inputMethodManager == null )
            return;

        // Hiding works through the window token of view, so view must be attached to a window;
        // flags 0 hides the keyboard however it was shown.
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(),
                0
        );
    }

    //region MEDIA

    @Nullable public static MediaMetadataRetriever getMediaMetaData(File file)
    {
        // Returns an open retriever that the caller must release after use, or null when the path
        // cannot be opened, in which case the retriever is released here.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try
        {
            retriever.setDataSource(file.getAbsolutePath());
            return retriever;
        }
        catch (Exception ex)
        {
            try { retriever.release(); } catch (IOException e) { }
            return null;
        }

    }

    // In whole seconds
    public static int getMediaDuration(MediaMetadataRetriever metadataRetriever)
    {
        // METADATA_KEY_DURATION is in milliseconds and integer division truncates: 125900 ms gives
        // 125 s. A missing value is null, parseLong then throws NumberFormatException, and 0 is
        // returned.
        long sDuration;
        try
        {
            // Truncated to whole seconds
            sDuration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        }
        catch (NumberFormatException e)
        {
            return 0;
        }

        return (int) sDuration;
    }
    //endregion

    //endregion

    //region THREADING STUFF

    public static void runOnMainThread(Runnable r)
    {
        // A new main-looper Handler is created per call and r is posted to the end of the main
        // queue, so r runs later even when called on the main thread.
        justTry(() ->
        {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(r);
        });
    }

    public static void runOnThread(HandlerThread handlerThread, Runnable r)
    {
        // handlerThread must be started: getLooper returns null for a thread that is not alive,
        // the Handler constructor then throws, and justTry drops r without notice.
        justTry(() ->
        {
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(r);
        });
    }

    public static boolean isMainThread()
    {
        // True only on the thread whose looper is the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    //endregion

    //region LOTTA STUFF

    public static Activity getActivityOfPreference(Preference preference)
    {
        Context context = preference.getContext();

        // Preference contexts are often theme wrappers (platform or AppCompat) around the activity.
        // Only one wrapping layer is unwrapped.
        if ( context instanceof ContextWrapper && !(context instanceof Activity) )
        {
            ContextWrapper ctx = ((ContextWrapper) context);

            if ( ctx.getBaseContext() instanceof Activity )
                return (Activity) ctx.getBaseContext();
        }
        else if ( context instanceof Activity )
        {
            return (Activity) context;
        }

        // Null for any other context, such as an application context.
        return null;
    }

    public static PreferenceScreen getScreenOfPreference(Preference pref)
    {
        // The walk starts at the parent, so a preference with no parent, including a root screen
        // itself, yields null.
        Preference root = pref.getParent();
        if ( root == null )
            return null;

        // Climbs to the topmost group; the cast below expects that root to be a PreferenceScreen
        // and throws ClassCastException otherwise.
        while (root.getParent() != null)
            root = root.getParent();

        return ((PreferenceScreen) root);
    }

    public static Preference findPreferenceInSameScreen(Preference pref, String key)
    {
        PreferenceScreen screen = getScreenOfPreference(pref);

        if ( screen == null )
            return null;

        // Searches the whole screen the preference belongs to, not only its own group, as
        // findPreference recurses into nested groups.
        return screen.findPreference(key);
    }

    public static ArrayList<Preference> getAllPreferencesInGroup(PreferenceGroup preferenceGroup)
    {
        // Depth-first pre-order: each child is listed before its own descendants, and the group
        // passed in is not included.
        ArrayList<Preference> all = new ArrayList<>();
        for ( int i = 0; i < preferenceGroup.getPreferenceCount() ; i++ )
        {
            Preference preference = preferenceGroup.getPreference(i);
            all.add(preference);

            if ( preference instanceof PreferenceGroup )
                all.addAll(getAllPreferencesInGroup((PreferenceGroup) preference));
        }

        return all;
    }

    //endregion

    //region Volume stuff
    /*
        STREAM_ALARM
        STREAM_MUSIC
        STREAM_NOTIFICATION
        STREAM_RING
        STREAM_SYSTEM
        STREAM_VOICE_CALL
     */

    public static int getVolume(AudioManager audioManager, int stream)
    {
        // stream is one of the AudioManager STREAM_ constants listed above; values are index steps
        // of that stream, not percent.
        return audioManager.getStreamVolume(stream);
    }

    public static void setVolume(AudioManager audioManager, int stream, int volume, boolean showUi)
    {
        // Without UI, FLAG_REMOVE_SOUND_AND_VIBRATE also suppresses the feedback sound and
        // vibration of the change.
        audioManager.setStreamVolume(stream, volume, showUi ? AudioManager.FLAG_SHOW_UI : AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public static void setVolumePercentage(AudioManager audioManager, int stream, int percentage, boolean showUi)
    {
        int minVolume = getMinVolume(audioManager, stream);
        int maxVolume = getMaxVolume(audioManager, stream);

        // Maps 0..100 linearly onto the stream's min..max with rounding: min 0, max 15 and 50 give
        // 0 + round(7.5) = 8. Values outside 0..100 are clamped on the next line, so 150 gives 23,
        // cut to 15.
        int volume = minVolume + (int) Math.round((maxVolume - minVolume) * (percentage / 100d));

        volume = Math.max(Math.min(volume, maxVolume), minVolume); // Just to make sure
        setVolume(audioManager, stream, volume, showUi);
    }

    public static int getVolumePercentage(AudioManager audioManager, int stream)
    {
        float minVolume = getMinVolume(audioManager, stream);
        float maxVolume = getMaxVolume(audioManager, stream);
        float currVolume = getVolume(audioManager, stream);

        // Inverse of setVolumePercentage: min 1, max 7, current 4 gives 100 * 3/6 = 50. Floats
        // keep the division from truncating; if min equals max the ratio is NaN, Math.round turns
        // it into 0, and 0 is returned.
        float percentage = 100 * ((currVolume - minVolume) / (maxVolume - minVolume));
        percentage = Math.round(percentage);
        percentage = Math.max(Math.min(percentage, 100), 0); // Make sure to within bounds

        return (int) percentage;
    }

    public static int getNVolumeSteps(AudioManager audioManager, int stream)
    {
        int min = getMinVolume(audioManager, stream);
        int max = getMaxVolume(audioManager, stream);

        // Number of index steps between min and max, e.g. 15 for a 0..15 stream.
        int nSteps = max - min;
        return nSteps;
    }

    public static int getMinVolume(AudioManager audioManager, int stream)
    {
        // getStreamMinVolume exists from API 28 (P); earlier versions are treated as having
        // minimum 0.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
            return audioManager.getStreamMinVolume(stream);
        else
            return 0;
    }

    public static int getMaxVolume(AudioManager audioManager, int stream)
    {
        return audioManager.getStreamMaxVolume(stream);
    }

    //endregion

    //region OS-side manager getters

    public static CameraManager cameraManager(Context ctx) { return (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE); }
    /**
     * Thin wrappers around getSystemService with the matching cast, used by helpers further down
     * such as isScreenOn, dispatchMediaKeyEvent and isConnectedToANetwork.
     */
    public static AudioManager audioManager(Context ctx) { return (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE); }
    public static NotificationManager notificationManager(Context ctx) { return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE); }
    public static PackageManager packageManager(Context ctx) { return ctx.getPackageManager(); }
    public static PowerManager powerManager(Context ctx) { return (PowerManager) ctx.getSystemService(Context.POWER_SERVICE); }
    public static MediaSessionManager mediaSessionManager(Context ctx) { return (MediaSessionManager) ctx.getSystemService(Context.MEDIA_SESSION_SERVICE); }
    public static WindowManager windowManager(Context ctx) { return (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE); }
    @SuppressWarnings("deprecation")
    public static KeyguardManager keyguardManager(Context ctx) { return (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE); }
    public static ActivityManager activityManager(Context ctx) { return (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE); }
    public static ClipboardManager clipboardManager(Context ctx) { return (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE); }
    public static ConnectivityManager connectivityManager(Context ctx) { return (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); }
    public static Vibrator vibrator(Context ctx) { return (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE); }

    //endregion

    //region sharedprefs

    public static SharedPreferences defaultSharedPrefs(Context ctx) { return PreferenceManager.getDefaultSharedPreferences(ctx); }
    public static SharedPreferences getAltSharedPreferences(Context context)
    {
        // A second private preferences file, separate from the default one, so clearing one leaves
        // the other intact.
        return context.getSharedPreferences("alt-shared-preferences", Context.MODE_PRIVATE);
    }

    //region Deletions
    public static void clearDefaultSharedPreferences(Context ctx) { clearSharedPreferences(defaultSharedPrefs(ctx)); }
    public static void clearAltSharedPreferences(Context ctx) { clearSharedPreferences(getAltSharedPreferences(ctx)); }
    /**
     * apply clears the in-memory values at once and writes the change to disk in the background.
     */
    public static void clearSharedPreferences(SharedPreferences sharedPreferences) { sharedPreferences.edit().clear().apply(); }
    //endregion

    /*
        Initialises all settings from within given xml file with default values
     */
    public static void setSharedPrefDefaultsFromXml(Context ctx, int xmlId)
    {
        try
        {
            // readAgain true reapplies the XML on every call, but setDefaultValues only fills keys
            // that have no value yet, so stored choices are kept. Failures go to logException.
            PreferenceManager.setDefaultValues(ctx, xmlId, true);
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static<T> T getSharedPrefValue(SharedPreferences sharedPreferences, String prefKey, Class<T> clazz)
    {
        // Scans every entry for an exact key match; the stored type must equal clazz, so an int
        // preference read with Long.class returns null, as does a missing key.
        Map<String,?> keys = sharedPreferences.getAll();

        for (Map.Entry<String,?> entry : keys.entrySet())
        {
            if (entry.getKey().equals(prefKey))
            {
                try
                {
                    return(clazz.cast(entry.getValue()));
                }
                catch (ClassCastException e)
                {
                    return null;
                }
            }
        }

        return null;
    }

    public static String getSharedPrefDump(SharedPreferences sharedPreferences)
    {
        StringBuilder sb = new StringBuilder();

        // Each entry becomes "key : value" on its own line and the final newline is dropped, e.g.
        // "volume : 8\nmuted : true"; order follows the map from getAll, and an empty store gives
        // "".
        Map<String,?> keys = sharedPreferences.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet())
        {
            sb.append(String.format("%s : %s\n", entry.getKey(), entry.getValue().toString()));
        }

        if ( sb.length() > 0 )
            sb.deleteCharAt(sb.length()-1); // Remove trailing newline
        return sb.toString();
    }

    //endregion

    //region COLLECTIONS AND ARRAY

    public static boolean contains(String[] arr, String val) { return Arrays.asList(arr).contains(val); }
    /**
     * Matching calls String.equals on each element, so only elements that are String instances can
     * match; other CharSequence types with the same text never do.
     */
    public static boolean contains(CharSequence[] arr, String val) { return Arrays.asList(arr).contains(val); }

    public static <T> T[] combineArrays(T[] first, T[] last)
    {
        // copyOf keeps the runtime array type of first and pads with nulls that arraycopy then
        // overwrites: [a, b] + [c] gives [a, b, c]. Elements of last must fit first's runtime
        // type, else ArrayStoreException.
        T[] combo = Arrays.copyOf(first, first.length + last.length);
        System.arraycopy(last, 0, combo, first.length, last.length);
        return combo;
    }

    public static <T> ArrayList<T> toArrayList(T... arr)
    {
        // Copies into a new resizable ArrayList, as Arrays.asList alone is fixed-size and backed
        // by arr.
        return new ArrayList<T>(Arrays.asList(arr));
    }

    public static String[] toStringArray(Object[] arr)
    {
        // Calls toString on every element, so a null element throws NullPointerException.
        String[] strings = new String[arr.length];
        for ( int i = 0; i < arr.length ; i++ )
            strings[i] = arr[i].toString();
        return strings;
    }

    public static String[] toStringArray(ArrayList<String> arr)
    {
        return arr.toArray(new String[0]);
    }

    public static <T> Set<T> toSet(ArrayList<T> list)
    {
        // ArraySet drops duplicates and does not keep insertion order.
        return new ArraySet<>(list);
    }

    @SafeVarargs
    public static <T> Set<T> newSet(T... items)
    {
        Set<T> set = new ArraySet<>();
        set.addAll(Arrays.asList(items));
        return set;
    }

    @SafeVarargs
    public static <T> ArrayList<T> newList(T... items)
    {
        return toArrayList(items);
    }

    public static <T> int indexOfInArray(T[] data, int reference)
    {
        // reference is boxed to Integer, so only elements equal to that Integer match: {5, 7} with
        // 7 gives 1, while Long or String elements never match; -1 when absent, and a null element
        // throws.
        for (int i = 0; i < data.length ; i ++)
            if ( data[i].equals(reference) )
                return i;

        return -1;
    }

    public static <T> List<T> listSubtraction(List<T> list1, List<T> list2)
    {
        // Keeps the order and duplicates of list1, dropping each element that list2 contains by
        // equals: [a, b, a, c] minus [a] gives [b, c]. Cost grows with the product of the sizes
        // when list2 is a list.
        List<T> difference = new ArrayList<>();
        for ( T item : list1 )
            if ( !list2.contains(item) )
                difference.add(item);

        return difference;
    }
    //endregion

    //region common stuff

    //region ERROR STUFF
    public static boolean justTry(Runnable r)
    {
        // Runs r and reports whether it finished without an Exception; Errors still propagate.
        // Used throughout to make platform calls best-effort.
        try
        {
            r.run();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static void unregisterReceiver(Context ctx, BroadcastReceiver br)
    {
        // A null receiver is skipped; unregistering one that was never registered throws
        // IllegalArgumentException, which justTry swallows.
        if ( br == null )
            return;

        justTry(()-> ctx.unregisterReceiver(br));
    }

    public static void unregisterContentObserver(Context ctx, ContentObserver cr)
    {
        // Same best-effort pattern as unregisterReceiver; any exception from the resolver is
        // swallowed.
        justTry(()-> ctx.getContentResolver().unregisterContentObserver(cr));
    }

    //endregion

    public static boolean stringInStringArray(String str, String[] strs)
    {
        // Linear scan calling s.equals(str): a null str is never found, and a null element throws
        // NullPointerException.
        for (String s : strs)
            if (s.equals(str))
                return true;

        return false;
    }

    public static void setOnlyFragment(AppCompatActivity appCompatActivity, int containerViewId, Fragment fragment)
    {
        // replace removes every fragment currently in the container before adding fragment; commit
        // is asynchronous and throws IllegalStateException after the activity's state is saved.
        // The container id can come from setSingleFragmentContentView.
        appCompatActivity.getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment).commit();
    }

    //region SERIALIZATION

    /*
     * Write the object to a Base64 string.
     */
    public static String stringify(Serializable o) throws IOException
    {
        // Java serialization of o and its whole object graph, then MIME Base64, which inserts line
        // breaks every 76 characters; closing oos flushes its buffer before the bytes are read.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        oos.close();
        return Base64.getMimeEncoder().encodeToString(baos.toByteArray());
    }


    /*
     * Read the object from Base64 string.
     */
    public static<T> T destringify(String s, Class<T> clazz) throws Exception
    {
        // The MIME decoder skips the line breaks that stringify inserted. clazz.cast throws
        // ClassCastException when the stored object has another type; every failure reaches the
        // caller.
        byte [] data = Base64.getMimeDecoder().decode(s);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object o  = ois.readObject();
        ois.close();
        return clazz.cast(o);
    }

    public static String stringifyBundle(Bundle bundle) throws IOException
    {
        // Marshals the bundle into raw Parcel bytes and stores that byte array through stringify;
        // the Parcel is recycled only after marshall has copied the bytes out.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return stringify(bytes);
    }

    public static Bundle destringifyBundle(Context context, String marshalledBundleStr) throws Exception
    {
        // Reverses stringifyBundle; a null decoded array is treated as empty.
        byte[] bytes = destringify(marshalledBundleStr, byte[].class);
        if ( bytes == null )
            bytes = new byte[0];

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end, so it is reset to 0 before reading.
        parcel.setDataPosition(0);
        // The app's class loader lets readBundle recreate the app's own Parcelable classes stored
        // in the bundle.
        @SuppressLint("ParcelClassLoader") Bundle bundle = parcel.readBundle(context.getClassLoader());
        parcel.recycle();
        return bundle;
    }

    public static String stringifyParcelable(Parcelable parcelable) throws IOException
    {
        Bundle bundle = new Bundle();
        // The object travels under key "p", the same key destringifyParcelable reads back.
        bundle.putParcelable("p", parcelable);
        return stringifyBundle(bundle);
    }

    public static Parcelable destringifyParcelable(Context context, String marshalledBundleStr) throws Exception
    {
        Bundle bundle = destringifyBundle(context, marshalledBundleStr);
        return bundle.getParcelable("p");
    }
    //endregion

    //endregion

    //region HTML-stuff

    public static Spanned getFormattedText(String html)
    {
        // HTML collapses raw newlines, so each \n becomes <br> first to keep line breaks.
        return Html.fromHtml(html.replaceAll("\n", "<br>"));
    }

    public static CharSequence getTextWithArgs(Context ctx, int stringResId, Object... formatArgs)
    {
        // String arguments are HTML-escaped so characters such as < or & show literally once the
        // result is parsed as HTML; other argument types pass unchanged. The escaped values are
        // written back into formatArgs, so an array passed directly as the varargs is modified.
        for (int i = 0; i < formatArgs.length ; i ++ )
        {
            Object formatArg = formatArgs[i];
            if ( formatArg instanceof String )
                formatArgs[i] = TextUtils.htmlEncode((String) formatArg);
        }

        // The styled resource text is turned into HTML so its styling survives String.format, then
        // parsed back; a %s inside <b> stays bold after substitution. The paragraph markup of
        // toHtml leaves trailing newlines, which are removed last.
        String htmlstring = Html.toHtml(new SpannedString(ctx.getText(stringResId)));
        Spanned formattedText = Html.fromHtml(String.format(htmlstring, formatArgs));
        return removeTrailingNewLine(formattedText);
    }

    public static CharSequence removeTrailingNewLine(CharSequence str)
    {
        // Removes any number of trailing \n characters: "ab\n\n" gives "ab"; other trailing
        // whitespace is kept.
        while ( str.length() > 0 && str.charAt(str.length() - 1) == '\n')
            str = str.subSequence(0, str.length() - 1);

        return str;
    }

    /**
     * Text without a short tag, as stripHtmlTags detects them, is returned as is with its spans;
     * otherwise it is converted to a String, dropping any spans, and parsed as HTML.
     */
    public static CharSequence textWithTagsToFormattedText(CharSequence textWithTags)
    {
        CharSequence formattedText;

        // If there are no tags, do not bother with fancy formatting
        if ( textWithTags.toString().equals(stripHtmlTags(textWithTags.toString())) )
            formattedText = textWithTags;
        else
            formattedText = MibenexUtils.getFormattedText(textWithTags.toString());

        return formattedText;
    }

    /**
     * Removes tags like '<b>'
     */
    public static String stripHtmlTags(String str)
    {
        // Only tags with one to three characters between the brackets are removed, e.g. <b>, </b>,
        // <br>, <br/>; longer ones such as <font color=red> stay.
        return str.replaceAll("<.{1,3}>", "");
    }

    /*
        Prerequisites:
            1. 'substring' must appear in 'str'
        Examples:
            "Can't connect to"
            -> stripSubstringAndEverythingBefore "to" -> ""
     */
    public static String stripSubstringAndEverythingBefore(String str, String substring)
    {
        // substring is used as a regular expression, so characters such as . or ( act as regex
        // syntax; the lazy match removes only up to the first occurrence, and without one the
        // input is unchanged.
        return str.replaceFirst("^.*?" + substring, "");
    }

    /*
        Removes the first bracketed part, brackets included.
        Examples:
            "Can't (even not) connect to" -> "Can't  connect to"
     */
    public static String removeFirstBrackets(String str)
    {
        // The lazy match stops at the first closing bracket, so "a (b (c) d)" gives "a  d)".
        return str.replaceFirst("\\(.*?\\)", "");
    }

    /*
        Removes the last bracketed part, brackets included.
        Examples:
            "Can't (even not) connect to" -> "Can't  connect to"
     */
    public static String removeLastBrackets(String str)
    {
        // Applies the same idea to the reversed string, where the last ) comes first: "a (x) b (y)
        // c" reversed is "c )y( b )x( a", ")y(" is removed, and reversing back gives "a (x) b  c".
        return reverse(reverse(str).replaceFirst("\\).*?\\(", ""));
    }

    //endregion

    //region BACKGROUND OPERATIONS

    /*
    Runs the closure only if more than the given ms-threshold has passed since the previous call.
     */
    private static long prevRunTime;
    /**
     * prevRunTime starts at 0, so the first call runs, and it is updated on every call, blocked or
     * not, so calls stay blocked while they arrive faster than msThreshold. With 500: t=1000 runs,
     * t=1300 is blocked, t=1700 is blocked (400 after 1300), t=2300 runs. The timestamp is shared
     * by all callers.
     */
    public static boolean runAndBlockNext(Runnable r, long msThreshold)
    {
        long runTime = System.currentTimeMillis();
        long prevRunTime_ = prevRunTime;

        prevRunTime = runTime;
        if ( runTime - prevRunTime_ > msThreshold )
        {
            r.run();
            return true;
        }

        return false;
    }

    /**
     * One main-looper Handler shared by every postDelayedLive caller and created on first use;
     * clearPostDelayedLiveHandler empties it for all of them.
     */
    private static Handler postDelayedLiveHandler;
    /**
     * isAtLeast(INITIALIZED) is false only for DESTROYED, so the runnable is skipped when the
     * lifecycle is destroyed at post time or before the delay ends; it still runs while the owner
     * is stopped or paused.
     */
    public static void postDelayedLive(Lifecycle lifecycle, long delayMs, Runnable runnable)
    {
        // Guard
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED))
            return;

        if (postDelayedLiveHandler == null)
            postDelayedLiveHandler = new Handler(Looper.getMainLooper());

        postDelayedLiveHandler.postDelayed(() ->
        {
            // Guard
            if ( !lifecycle.getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED) )
                return;

            runnable.run();
        }, delayMs);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending postDelayedLive runnable, whichever
     * lifecycle posted it.
     */
    public static void clearPostDelayedLiveHandler()
    {
        //noinspection ConstantConditions
        if ( postDelayedLiveHandler != null )
            postDelayedLiveHandler.removeCallbacksAndMessages(null);
    }

    //endregion

    //region PLAIN STRING OPERATIONS

    public static boolean isInteger(String numberStr)
    {
        try
        {
            // Accepts an optional sign and decimal digits within int range; "1.5", "", null and
            // "3000000000" all give false because parseInt throws.
            Integer.parseInt(numberStr);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static boolean isBinary(String input)
    {
        // An empty string has no offending character and yields true.
        for ( char c : input.toCharArray() )
            if ( !(c == '0' || c== '1') )
                return false;

        return true;
    }

    public static String capitalize(String str)
    {
        if ( str.length() == 0)
            return "";

        // Only the first character is upper-cased, with the default locale; "hELLO" gives "HELLO".
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    public static String extractSameCharacterPrefix(String input)
    {
        if ( input.length() == 0 )
            return "";

        // Collects the leading run of the first character: "aaab" gives "aaa", "abc" gives "a".
        char firstChar = input.charAt(0);
        StringBuilder prefix = new StringBuilder();

        for (char c : input.toCharArray())
        {
            if (c == firstChar)
                prefix.append(c);
            else
                break;
        }

        return prefix.toString();
    }

    public static String reverse(String str)
    {
        // StringBuffer.reverse keeps surrogate pairs in order, so characters outside the basic
        // plane survive the reversals used by removeExtension and removeLastBrackets.
        StringBuffer sb = new StringBuffer(str);
        return sb.reverse().toString();
    }

    public static String bundleToString(Bundle bundle)
    {
        // Null and empty bundles both give the text "Empty bundle"; otherwise one "key: value"
        // line per key with the last newline removed, e.g. "id: 5\nname: x".
        if ( bundle == null || bundle.keySet().size() == 0 )
            return "Empty bundle";

        StringBuilder result = new StringBuilder();
        for (String key : bundle.keySet())
            result.append(String.format("%s: %s\n", key, bundle.get(key)));

        String strResult = result.toString();

        // get rid of last newline
        strResult = strResult.substring(0, strResult.length() - 1);

        return strResult;
    }

    public static String decapitalize(String str)
    {
        // Expects a non-empty str, as charAt(0) throws on ""; only the first character is
        // lower-cased.
        return (str.charAt(0) + "").toLowerCase() + str.substring(1);
    }

    // "hh:mm:ss", each part zero-padded to two digits
    public static String toTimeString(int seconds)
    {
        // 3725 s gives 1 h, rest 125, 2 min and 5 s, so "01:02:05". Hours are not wrapped at 24
        // and grow past two digits, e.g. 360000 s gives "100:00:00".
        int hours = seconds / 3600;
        int rest = seconds - hours * 3600;
        int minutes = rest / 60;
        int secs = rest - minutes * 60;

        return String.format("%s:%s:%s",
                (hours < 10 ? "0" : "") + hours,
                (minutes < 10 ? "0" : "") + minutes,
                (secs < 10 ? "0" : "") + secs);
    }

    //endregion

    //region COLORS stuff
    public static double rand()
    {
        return Math.random();
    }

    public static int randi(int upperExcluded)
    {
        // Scales the [0,1) value of rand and truncates, giving 0 to upperExcluded - 1.
        return (int) (rand() * upperExcluded);
    }

    public static int getBlackOrWhiteOnColor(int bg)
    {
        // Weighted channel sum, with green counting most, against a threshold of 130: yellow
        // (255,255,0) gives about 226, so black; blue (0,0,255) gives about 29, so white. Alpha is
        // ignored.
        double intensity = Color.red(bg) * 0.299 + Color.green(bg) * 0.587 + Color.blue(bg) * 0.114;
        return (intensity > 130) ? Color.BLACK : Color.WHITE;
    }

    public static int getRandomNonGrayColor()
    {
        // Hue is a whole degree 0..359, saturation 0.7..1.0 and value 1, so every result is a
        // bright, strongly saturated color and never gray.
        float[] hsv = new float[]{randi(360), (float) (0.7 + rand() * 0.3), 1};
        return Color.HSVToColor(hsv);
    }

    public static int getInvertedColor(int col)
    {
        // Inverts each channel; Color.rgb makes the result fully opaque, so 0x80FF0000 gives
        // 0xFF00FFFF.
        return Color.rgb(255 - Color.red(col), 255 - Color.green(col), 255 - Color.blue(col));
    }

    public static void setActionBarColor(AppCompatActivity appCompatActivity, int col)
    {
        // Does nothing when the activity has no support action bar; otherwise the background is
        // replaced and the title display is switched off and on again, ending enabled.
        ActionBar ab = appCompatActivity.getSupportActionBar();

        if ( ab == null )
            return;

        ab.setBackgroundDrawable(new ColorDrawable(col));
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
    }

    public static void setStatusBarColor(Window window, int color)
    {
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so that flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setTextViewTextWithBackgroundColor(TextView textView, String text, int backgroundColor, int textColor)
    {
        SpannableString spannableString = new SpannableString(text);
        // Both spans cover the whole text; SPAN_EXCLUSIVE_EXCLUSIVE keeps them from extending over
        // text inserted at either end.
        spannableString.setSpan(new BackgroundColorSpan(backgroundColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    //endregion

    //region VIEWS stuff

    public static ArrayList<View> getAllChildViews(ViewGroup viewGroup)
    {
        // Depth-first pre-order list of all descendants, each parent before its children;
        // viewGroup itself is excluded.
        ArrayList<View> allChildViews = new ArrayList<>();

        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            View childView = viewGroup.getChildAt(i);
            allChildViews.add(childView);

            if (childView instanceof ViewGroup) {
                allChildViews.addAll(getAllChildViews((ViewGroup) childView));
            }
        }
        return allChildViews;
    }

    public static ViewGroup getRootViewGroup(Activity mainActivity)
    {
        // android.R.id.content is the parent of the activity's setContentView layout; the
        // decor-view lookup is a second try, and null comes back when neither finds a ViewGroup.
        View clientDefinedRoot = mainActivity.findViewById(android.R.id.content);
        View finalRoot = clientDefinedRoot != null
                ? clientDefinedRoot
                : mainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        return finalRoot instanceof ViewGroup ? (ViewGroup) finalRoot : null;
    }

    public static<T extends View> List<T> findViewsOfClass(ViewGroup parentView, Class<T> clazz)
    {
        // Searches descendants only, parentView excluded; isInstance also matches subclasses, so
        // searching for TextView returns Buttons and EditTexts too.
        List<T> result = new ArrayList<>();

        for (int i = 0; i < parentView.getChildCount(); i++)
        {
            View childView = parentView.getChildAt(i);

            if ( clazz.isInstance(childView) )
                result.add(clazz.cast(childView));

            if ( childView instanceof ViewGroup)
                result.addAll(findViewsOfClass((ViewGroup) childView, clazz));
        }

        return result;
    }

    public static List<TextView> findTextViewsWithTextPrefix(ViewGroup parentView, String prefix)
    {
        List<TextView> result = new ArrayList<>();

        // Compares the current text, including EditText contents, with startsWith; an empty prefix
        // matches every TextView.
        List<TextView> all = findViewsOfClass(parentView, TextView.class);

        for ( TextView textView : all )
            if (textView.getText().toString().startsWith(prefix))
                result.add(textView);

        return result;
    }

    public static<T extends RecyclerView.ViewHolder> List<T> getAllViewHoldersInRecyclerView(RecyclerView recyclerView, Class<T> clazz)
    {
        try
        {
            // Only children currently attached to the RecyclerView are visited, not recycled or
            // off-screen holders. One holder of another class makes the cast throw and the whole
            // result empty.
            List<T> result = new ArrayList<>();
            for (int i = 0; i < recyclerView.getChildCount(); i++)
            {
                View view = recyclerView.getChildAt(i);
                T viewHolder = clazz.cast(recyclerView.getChildViewHolder(view));
                result.add(viewHolder);
            }
            return result;
        }
        catch (ClassCastException e)
        {
            return new ArrayList<>();
        }
    }

    public static FragmentContainerView setSingleFragmentContentView(Activity activity)
    {
        FragmentContainerView fragmentContainerView = new FragmentContainerView(activity);
        // A generated id is needed because fragment transactions target their container by id;
        // pass its getId() to setOnlyFragment.
        fragmentContainerView.setId(View.generateViewId());
        activity.setContentView(fragmentContainerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return fragmentContainerView;
    }

    public static Drawable getTintedDrawable(Drawable sauce, @ColorInt int color)
    {
        // SRC_IN keeps the drawable's alpha shape and replaces its colors with color, so an icon
        // becomes a one-color silhouette; the returned wrapped drawable is the one to use.
        Drawable wrappedIcon = DrawableCompat.wrap(sauce);
        DrawableCompat.setTint(wrappedIcon, color);
        DrawableCompat.setTintMode(wrappedIcon, PorterDuff.Mode.SRC_IN);
        return wrappedIcon;
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawable, @ColorInt int color)
    {
        // The resource is loaded with a null theme, so theme attributes inside it are not
        // resolved.
        return getTintedDrawable(ResourcesCompat.getDrawable(context.getResources(), drawable, null), color);
    }

    public static Drawable getScaledDrawable(Context ctx, Bitmap b, int newWidthDp, int newHeightDp)
    {
        // Target sizes are dp converted with dpToPx: 24 dp on a density-3.0 screen becomes 72 px;
        // filtering is on for smoother scaling.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) dpToPx(ctx, newWidthDp), (int) dpToPx(ctx, newHeightDp), true);
        return new BitmapDrawable(ctx.getResources(), scaledBitmap);
    }

    public static Drawable getScaledDrawable(Context ctx, @DrawableRes int drawableResource, int newWidthDp, int newHeightDp)
    {
        return getScaledDrawable(ctx, getBitmap(ctx, drawableResource), newWidthDp, newHeightDp);
    }

    public static Drawable getScaledDrawable(Context ctx, Drawable drawable, int newWidthDp, int newHeightDp)
    {
        return getScaledDrawable(ctx, getBitmap(drawable), newWidthDp, newHeightDp);
    }

    public static void setActionBarForegroundColorExceptIcons(Toolbar toolbar, int color)
    {
        // Tints the title, overflow and navigation icons; menu item icons are handled by
        // setActionBarIconsColor.
        toolbar.setTitleTextColor(color);
        if ( toolbar.getOverflowIcon() != null )
            toolbar.setOverflowIcon(MibenexUtils.getTintedDrawable(toolbar.getOverflowIcon(), color));

        if ( toolbar.getNavigationIcon() != null )
            toolbar.setNavigationIcon(MibenexUtils.getTintedDrawable(toolbar.getNavigationIcon(), color));
    }

    public static void setActionBarIconsColor(Menu menu, int color)
    {
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            //Color action bar icon regardless of enabled or not
            Drawable drawable = item.getIcon();
            if (drawable != null)
            {
                // newDrawable().mutate() gives this item its own drawable state, so the filter
                // does not also recolor other uses of the same icon. MULTIPLY scales each channel
                // by color: white parts take color, black parts stay black.
                Drawable wrapped = drawable.getConstantState().newDrawable().mutate();
                wrapped.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                item.setIcon(wrapped);
            }
        }
    }

    public static void setMenuItemTextColor(MenuItem menuItem, int color)
    {
        // The title becomes a span over its whole text, so getTitle must be non-null.
        String text = menuItem.getTitle().toString();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
        menuItem.setTitle(spannableString);
    }

    public static Bitmap getBitmap(Context context, int drawableResId)
    {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableResId, null);

        if ( drawable == null )
            return null;

        Canvas canvas = new Canvas();
        // Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap; drawables
        // without an intrinsic size, such as a ColorDrawable reporting -1, make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmap(Drawable drawable)
    {
        Canvas canvas = new Canvas();
        // Same rendering as the resource overload, for a drawable already loaded; setBounds
        // changes the bounds of the caller's drawable.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    //endregion

    //region STORAGE stuff

    public static long getAvailableBytes()
    {
        // Free bytes available to this app on the primary external storage volume.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = stat.getAvailableBytes();
        return bytesAvailable;
    }

    //endregion

    //region App related stuff

    public static boolean currentlyInForeground()
    {
        // getMyMemoryState fills the info for the calling process; foreground or visible
        // importance both count, so an app with a visible but unfocused activity counts as in
        // foreground.
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        boolean isInForeground = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        return isInForeground;
    }

    /**
     * Check if the service is running in the foreground
     * @param serviceClass the service class
     * @return true if the service is running in the foreground otherwise false
     */
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Matches by fully qualified class name and also requires the foreground flag;
        // Integer.MAX_VALUE asks for every running service the platform reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                if (service.foreground)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getAppName(Context context)
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes 0 means the manifest label is a literal string, kept in nonLocalizedLabel;
        // otherwise the localized resource string is returned.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /* Uses the last part of the package name as app name */
    public static String getAppName(Context ctx, String pkg)
    {
        // Takes the last dot-separated segment via extractExtension: "com.example.recorder" gives
        // "recorder"; ctx is not used.
        return extractExtension(pkg);
    }

    public static Drawable getAppIcon(Context ctx)
    {
        return ctx.getPackageManager().getApplicationIcon(ctx.getApplicationInfo());
    }

    public static Drawable getAppIcon(Context ctx, String packageName)
    {
        Drawable icon = null;

        try
        {
            // Any failure, e.g. NameNotFoundException for an unknown package, leaves icon null.
            icon = packageManager(ctx).getApplicationIcon(packageName);
        }
        catch (Exception e) {}

        return icon;
    }

    public static boolean isHuawei(Context ctx)
    {
        // Case-insensitive comparison of the build manufacturer; ctx is not used.
        return Build.MANUFACTURER.equalsIgnoreCase("Huawei");
    }

    public static boolean isAppInstalled(@NonNull Context ctx, @NonNull String packageName)
    {
        PackageManager pm = ctx.getPackageManager();
        try
        {
            // getPackageInfo throws NameNotFoundException when the package is unknown to this app,
            // the only failure caught.
            pm.getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }

    /*
        Returns a content Uri for the given authority, with the relative path appended if given.
    */
    @SuppressWarnings("unused")
    public static Uri getProviderUri(String authority, String relativePath)
    {
        Uri newUri;
        if ( relativePath == null || relativePath.equals("") )
            newUri = Uri.parse("content://" + authority);
        else
            newUri = Uri.parse("content://" + authority + "/" + relativePath);

        return newUri;
    }

    /*
        Returns a content Uri for the given authority
     */
    @SuppressWarnings("unused")
    public static Uri getProviderUri(String authority)
    {
        return getProviderUri(authority, null);
    }

    /**
     * @return Filter for broadcasts about apps being added, changed, cleared, removed or replaced
     */
    public static IntentFilter getAppsChangeBroadcastIntentFilter()
    {
        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        appFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        appFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // These broadcasts carry package: Uris as their data, so the filter needs the package
        // scheme or it would match none of them.
        appFilter.addDataScheme("package");

        return appFilter;
    }

    public static void setComponentEnabled(Context ctx, ComponentName componentName, boolean enabled, boolean killApp)
    {
        // Flag 0 lets the system kill the app for the change; DONT_KILL_APP keeps it running.
        ctx.getPackageManager().setComponentEnabledSetting(componentName,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                killApp ? 0 : PackageManager.DONT_KILL_APP);
    }

    public static boolean isComponentEnabled(Context ctx, ComponentName componentName)
    {
        int state = ctx.getPackageManager().getComponentEnabledSetting(componentName);
        // DEFAULT, a state never changed at runtime, counts as enabled alongside ENABLED; disabled
        // states give false.
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    //endregion

    //region NOTIFICATION STUFF

    public static void showNotification(Context c, NotificationCompat.Builder nb, int notificationId)
    {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
        // notify replaces an existing notification with the same id.
        notificationManager.notify(notificationId, nb.build());
    }

    public static void startActivityOnNotificationClick(Context c, @NonNull NotificationCompat.Builder nb, Intent startIntent)
    {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
        // The back stack is built from the parent activities declared for startIntent's target, so
        // back from the opened activity leads to its parent. Request code 0 with UPDATE_CURRENT
        // reuses a matching earlier PendingIntent and replaces its extras; FLAG_IMMUTABLE is
        // required from API 31.
        stackBuilder.addNextIntentWithParentStack(startIntent);
        PendingIntent startPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        nb.setContentIntent(startPendingIntent);

        // Auto-cancel removes the notification when the user taps it.
        nb.setAutoCancel(true);
    }

    public static NotificationChannel createOrUpdateNotificationChannel(Context c, String id, int priority, String description, long[] vibrationPattern, String groupId)
    {
        // The channel's visible name is its id and the group's name is groupId; sound is turned
        // off with setSound(null, null) while the vibration pattern stays. Creating a channel with
        // an existing id updates that channel instead of adding another.
        NotificationChannel channel = new NotificationChannel(id, id, priority);
        channel.setDescription(description);
        channel.setVibrationPattern(vibrationPattern);
        channel.setSound(null, null);


        if ( groupId != null )
        {
            NotificationManager nm = notificationManager(c);
            nm.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupId));
            channel.setGroup(groupId);
        }

        notificationManager(c).createNotificationChannel(channel);

        return channel;
    }

    //endregion

    //region SERVICE stuff

    public static ArrayList<String> getEnabledAccessibilityServices(Context ctx)
    {
        Context ac = ctx.getApplicationContext();

        // The global accessibility switch must read exactly 1; when it is missing or has any other
        // value the list is empty.
        int accessibilityEnabled = 0;
        try
        {
            accessibilityEnabled = Settings.Secure.getInt(
                    ac.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        }
        catch (Settings.SettingNotFoundException e)
        {
            log("No overall accessibility-setting");
            return new ArrayList<>();
        }

        if ( accessibilityEnabled != 1 )
            return new ArrayList<>();

        String settingValue = Settings.Secure.getString(
                ac.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        if ( settingValue == null )
            return new ArrayList<>();

        // The secure setting holds flattened component names separated by colons, so each entry
        // has the form package/class.
        return new ArrayList<>(Arrays.asList(settingValue.split(":")));
    }

    public static boolean isEnabledAccessibilityService(Context ctx, Class<?> accessibilityServiceClass)
    {
        // True when any enabled entry contains the service's fully qualified class name as a
        // substring.
        ArrayList<String> enabledServiceQualifiers = getEnabledAccessibilityServices(ctx);
        for ( String qualifier : enabledServiceQualifiers )
            if ( qualifier.contains(accessibilityServiceClass.getName()) )
                return true;

        return false;
    }

    public static boolean hasEnabledAccessibilityService(Context ctx)
    {
        // True when any enabled entry contains this app's package name, meaning one of the app's
        // accessibility services is on.
        ArrayList<String> enabledServiceQualifiers = getEnabledAccessibilityServices(ctx);
        for ( String qualifier : enabledServiceQualifiers )
            if ( qualifier.contains(ctx.getPackageName()) )
                return true;

        return false;
    }

    public static boolean isEnabledNotificationListenerService(Context ctx, ComponentName componentName)
    {
        boolean enabled = false;
        try
        {
            // getActiveSessions throws SecurityException unless componentName is an enabled
            // notification listener, so a successful call is the check and its result is
            // discarded.
            mediaSessionManager(ctx).getActiveSessions(componentName); // throws securityException if no permission
            enabled = true;
        }
        catch(Exception e) { }

        return enabled;
    }

    public static boolean isEnabledNotificationListenerService(Context ctx, Class<?> notificationListenerServiceClass)
    {
        return isEnabledNotificationListenerService(ctx, new ComponentName(ctx, notificationListenerServiceClass));
    }

    // Returns first active session that is playing music
    public static MediaController getPlayingMediaController(Context ctx, ComponentName notificationListenerServiceComponentName)
    {
        MediaSessionManager mediaSessionManager = mediaSessionManager(ctx);

        List<MediaController> controllers;
        try
        {
            controllers = mediaSessionManager.getActiveSessions(notificationListenerServiceComponentName);
        }
        catch (Exception e)
        {
            return null;
        }

        // Keeps the first session, in getActiveSessions order, that is playing; sessions without a
        // playback state or with the VKR_FAKE_MEDIA_SESSION extra set to true are skipped. Null
        // when there is none or access is denied.
        MediaController candidate = null;
        for (MediaController mediaController : controllers)
        {
            PlaybackState playbackState = mediaController.getPlaybackState();
            if ( playbackState == null )
                continue;

            Bundle extras = mediaController.getExtras();
            if ( extras != null && extras.getBoolean("VKR_FAKE_MEDIA_SESSION", false) )
                continue;

            int playbackStateCode = playbackState.getState();
            if ( playbackStateCode == PlaybackState.STATE_PLAYING && candidate == null)
                candidate = mediaController;
        }

        return candidate;
    }

    // Returns first active session
    public static MediaController getRecentlyPlayingMediaController(Context ctx, ComponentName notificationListenerServiceComponentName)
    {
        MediaSessionManager mediaSessionManager = mediaSessionManager(ctx);

        List<MediaController> controllers;
        try
        {
            controllers = mediaSessionManager.getActiveSessions(notificationListenerServiceComponentName);
        }
        catch (Exception e)
        {
            return null;
        }

        // Unlike getPlayingMediaController, the playback state is not checked: the first session
        // without the VKR_FAKE_MEDIA_SESSION flag is returned even when paused or stopped.
        for (MediaController mediaController : controllers)
        {
            Bundle extras = mediaController.getExtras();
            if ( extras != null && extras.getBoolean("VKR_FAKE_MEDIA_SESSION", false) )
                continue;

            return mediaController;
        }

        return null;
    }

    // Play goes to the most recent session, other keys to the playing one; without a session the audio manager dispatches
    public static void dispatchMediaKeyEvent(Context ctx, int keyCode, Class<?> ComponentNameSource)
    {
        // Both lookups need ComponentNameSource to be this app's enabled notification listener;
        // without it they return null and the audio-manager path is taken.
        MediaController mediaController = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                ? getRecentlyPlayingMediaController(ctx, new ComponentName(ctx, ComponentNameSource))
                : getPlayingMediaController(ctx, new ComponentName(ctx, ComponentNameSource));

        if ( mediaController == null )
        {
            AudioManager mAudioManager = audioManager(ctx);

            // A down event followed by an up event forms one complete key press, on both paths.
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,   keyCode));
        }
        else
        {
            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP,   keyCode));
        }
    }

    /**
     * mediaPlay, mediaPause, mediaNext and mediaPrevious differ only in the key code passed to
     * dispatchMediaKeyEvent.
     */
    public static void mediaPlay(Context ctx, Class<?> ComponentNameSource)
    {
        dispatchMediaKeyEvent(ctx, KeyEvent.KEYCODE_MEDIA_PLAY, ComponentNameSource);
    }

    public static void mediaPause(Context ctx, Class<?> ComponentNameSource)
    {
        dispatchMediaKeyEvent(ctx, KeyEvent.KEYCODE_MEDIA_PAUSE, ComponentNameSource);
    }

    public static void mediaNext(Context ctx, Class<?> ComponentNameSource)
    {
        dispatchMediaKeyEvent(ctx, KeyEvent.KEYCODE_MEDIA_NEXT, ComponentNameSource);
    }

    public static void mediaPrevious(Context ctx, Class<?> ComponentNameSource)
    {
        dispatchMediaKeyEvent(ctx, KeyEvent.KEYCODE_MEDIA_PREVIOUS, ComponentNameSource);
    }

    public static boolean isMediaPlaying(Context ctx)
    {
        // Any active playback whose content type is not sonification counts, so music, speech,
        // movies and unknown types all return true; no active playback gives false.
        List<AudioPlaybackConfiguration> configs = audioManager(ctx).getActivePlaybackConfigurations();
        for ( AudioPlaybackConfiguration config : configs )
            if ( !(config.getAudioAttributes().getContentType() == AUDIO_CONTENT_TYPE_NOT_REGARDED_AS_MEDIA) )
                return true;

        return false;
    }

    public static boolean isScreenOn(Context ctx)
    {
        // Interactive means the screen is on and ready for input.
        return powerManager(ctx).isInteractive();
    }

    public static boolean isCharging(Context ctx)
    {
        // Registering a null receiver returns the current sticky battery broadcast without
        // registering anything; null means none is available.
        Intent batteryStatus = registerReceiver(ctx, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if ( batteryStatus == null )
            return false;

        // A missing plug extra gives -1 and so false; AC, USB and wireless count as charging.
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    //endregion

    //region PROBABILITY

    public static<T> List<T> filterWithProbability(List<T> primary, List<T> secondary, double pPrimary, int nItems)
    {
        // Merges two lists into at most nItems items: each pick takes the head of primary with
        // probability pPrimary, else the head of secondary, and once one list is empty the other
        // is drained in order. The inputs are copied, so the caller's lists stay unchanged.
        primary = new ArrayList<>(primary);
        secondary = new ArrayList<>(secondary);

        List<T> filteredItems = new ArrayList<>();

        // Stops at nItems or when both lists are exhausted: primary [a, b], secondary [x],
        // pPrimary 1.0 and nItems 3 give [a, b, x]; with pPrimary 0 they give [x, a, b].
        while (filteredItems.size() < nItems)
        {
            if (primary.isEmpty() && secondary.isEmpty())
                return filteredItems;

            if (secondary.isEmpty())
            {
                filteredItems.add(primary.remove(0));
            }
            else if (primary.isEmpty())
            {
                filteredItems.add(secondary.remove(0));
            }
            else
            {
                if (rand() < pPrimary)
                    filteredItems.add(primary.remove(0));
                else
                    filteredItems.add(secondary.remove(0));
            }
        }

        return filteredItems;
    }

    //endregion

    //region sizestuff

    public static int getScreenWidth(Context ctx)
    {
        // Pixel width from the default display's metrics; getScreenHeight reads heightPixels the
        // same way.
        Display display = windowManager(ctx).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context)
    {
        Display display = windowManager(context).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static float dpToPx(Context ctx, float dp)
    {
        // dp times the display density: 24 dp at density 3.0 gives 72 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
        return px;
    }

    public static float pxToDp(Context ctx, float px)
    {
        // Divides by densityDpi / 160, the dp scale: 72 px at 480 dpi gives 24 dp.
        float dp = px / (ctx.getResources().getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    public static float mmToPx(Context ctx, float mm)
    {
        // Uses the horizontal physical dpi, mm * xdpi / 25.4, so 10 mm at 254 dpi gives 100 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, ctx.getResources().getDisplayMetrics());
    }

    //endregion

    //region DATA TRANSFER

    public static void stepAwayFromExtremeVolume(Context ctx, int stream, boolean showGui)
    {
        // Moves the stream one step off its maximum or minimum, e.g. 15 of 0..15 becomes 14 and 0
        // becomes 1; a level in between is left alone.
        AudioManager audioManager = audioManager(ctx);

        int max = MibenexUtils.getMaxVolume(audioManager, stream);
        int min = MibenexUtils.getMinVolume(audioManager, stream);

        int volume = MibenexUtils.getVolume(audioManager, stream);
        if ( volume == max )
            MibenexUtils.setVolume(audioManager, stream, max - 1, showGui);
        else if ( volume == min )
            MibenexUtils.setVolume(audioManager, stream, min + 1, showGui);
    }

    public static String getFormattedVersionInfo(Context ctx)
    {
        // Fields are two-letter tags with values, separated by "~" and wrapped in braces after the
        // "DON'T REMOVE" marker, followed by a blank line; they include the device's secure
        // ANDROID_ID and this app's version code.
        return "DON'T REMOVE" +
                "{" +
                "mo:" + Build.MODEL + "~" +
                "de:" + Build.DEVICE + "~" +
                "ma:" + Build.MANUFACTURER + "~" +
                "bo:" + Build.BOARD + "~" +
                "br:" + Build.BRAND + "~" +
                "ve:" + Build.VERSION.SDK_INT + "~" +
                "id:" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) + "~" +
                "co:" + getRunningAppVersionCode(ctx) + "~" +
                "la:" + Locale.getDefault().getDisplayLanguage() + "~" +
                "}\n\n";
    }

    public static long getRunningAppVersionCode(Context ctx)
    {
        long versionCode;
        try
        {
            // Long version code of this app's own package; 0 if the package lookup fails.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = PackageInfoCompat.getLongVersionCode(pInfo);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            versionCode = 0;
        }

        return versionCode;
    }

    //endregion

    //region not disernible

    public static String getStackTrace(Throwable e)
    {
        StringWriter errors = new StringWriter();
        // printStackTrace writes the trace, causes included, into the StringWriter.
        e.printStackTrace(new PrintWriter(errors));
        return(errors.toString());
    }

    public static String getStackTrace()
    {
        // The new Exception is created inside this method, so the trace's first frame is here with
        // the caller below it.
        return getStackTrace(new Exception());
    }

    public static void quitSecondTime(Activity activity, boolean finishAffinity)
    {
        // The first call shows a toast and records the time; a second call within
        // MAX_TIME_BETWEEN_QUIT_REQUESTS quits. Calls at 0 and 1500 ms quit; at 0 and 2500 ms the
        // second only shows the toast again and restarts the window. firstQuitRequestTime starts
        // at 0, so the first call shows the toast.
        if (firstQuitRequestTime + MAX_TIME_BETWEEN_QUIT_REQUESTS > System.currentTimeMillis())
        {
            if (finishAffinity)
                activity.finishAffinity(); // Quits all activities in the same task
            else
            {
                // Go to the home screen
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                // Going to the home screen leaves this task in the background instead of finishing
                // it.
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(startMain);
            }
        }
        else
        {
            Toast.makeText(activity, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            firstQuitRequestTime = System.currentTimeMillis();
        }
    }

    /**
     * Epoch milliseconds of the last press that showed the toast; 0 before any.
     */
    private static long firstQuitRequestTime;
    /**
     * Window in milliseconds within which a second quitSecondTime call exits.
     */
    private static final long MAX_TIME_BETWEEN_QUIT_REQUESTS = 2000;

    @SuppressWarnings("deprecation")
    public static boolean isConnectedToANetwork(Context ctx)
    {
        // Looks only at the active network; connecting counts as connected.
        NetworkInfo activeNetwork = connectivityManager(ctx).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static Intent registerReceiver(Context ctx, BroadcastReceiver br, IntentFilter filter)
    {
        // RECEIVER_EXPORTED lets broadcasts from other apps reach br; isCharging passes a null br
        // to read a sticky broadcast.
        return ContextCompat.registerReceiver(ctx, br, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    //endregion

    public static void log(String msg) {}
}
