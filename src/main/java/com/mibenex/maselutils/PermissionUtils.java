/*
 * Static helpers that check and request Android permissions. They split permissions into runtime
 * ("dangerous") ones, asked through the system dialog, and a fixed set of special ones that the
 * user must grant on a settings screen. Every check and request first looks the name up in
 * SUPPORTED_SPECIAL_PERMISSIONS, then takes either the special branch, which opens a settings
 * Intent chosen per permission, or the runtime branch through ActivityCompat. A runtime request
 * made with an AppCompatActivity also schedules a short delayed check that sends the user to the
 * app details page when no system dialog took focus. A notification path carries the missing
 * permission names as an intent extra into the launched activity, which then calls
 * requestNotificationPermissionRequestPermissions to ask for them.
 */
package com.mibenex.maselutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PermissionInfoCompat;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Pseudo permission name, not an Android permission; "granted" means the accessibility service
     * check in MibenexUtils passes.
     */
    public static final String ENABLED_ACCESSIBILITY_SERVICE = "ENABLED_ACCESSIBILITY_SERVICE";
    /**
     * Intent extra key shared by showNotificationPermissionRequest, which stores the list under
     * it, and requestNotificationPermissionRequestPermissions, which reads the list and then
     * removes it.
     */
    public static final String PERMISSION_REQUEST = "PERMISSION_REQUEST";
    /**
     * Milliseconds to wait after a runtime request before checking whether the activity is still
     * resumed.
     */
    private static final long NEVER_SHOW_AGAIN_DETECTION_DELAY = 250;

    /**
     * Only a lookup in SUPPORTED_SPECIAL_PERMISSIONS; everywhere else in this class, names not
     * listed there are treated as runtime permissions.
     */
    public static boolean isSpecialPermission(String permission) {
        return MibenexUtils.stringInStringArray(permission, SUPPORTED_SPECIAL_PERMISSIONS);
    }

    /**
     * Builds a display label by replacing underscores with spaces in the part
     * MibenexUtils.extractExtension returns, so a part "SYSTEM_ALERT_WINDOW" becomes "SYSTEM ALERT
     * WINDOW".
     */
    public static String getName(String permission) {
        String lastPermissionPart = MibenexUtils.extractExtension(permission);
        return lastPermissionPart.replace('_', ' ');

    }

    /**
     * A permission whose label is "CAMERA" gives "Allow CAMERA-access".
     */
    public static String getGrantPermissionQuestion(String permission) {
        return String.format("Allow %s-access", getName(permission));
    }

    //requests all missing dangerous permissions, but only the last missing special permission
    public static void requestPermissions(Activity activity, ArrayList<String> permissions) {
        // Granted permissions are skipped first, so only missing ones are sorted into the two
        // groups; each later special permission overwrites specialPermissionToAsk.
        ArrayList<String> dangerousPermissionsToAsk = new ArrayList<>();
        String specialPermissionToAsk = null;
        for (String permission : permissions) {
            if (hasPermission(activity, permission)) continue;
            if (MibenexUtils.stringInStringArray(permission, SUPPORTED_SPECIAL_PERMISSIONS)) specialPermissionToAsk = permission;
            else dangerousPermissionsToAsk.add(permission);
        }

        // Both requests can start in one call: the system dialog for the runtime permissions and
        // then a settings screen for the special one. Because this path takes a plain Activity, it
        // does not run the delayed don't-ask-again check.
        if(dangerousPermissionsToAsk.size() > 0) requestDangerousPermissions(activity, dangerousPermissionsToAsk);
        if(specialPermissionToAsk != null) requestSpecialPermission(activity, specialPermissionToAsk);
    }
    /**
     * Needs an AppCompatActivity because the runtime branch observes the activity lifecycle after
     * asking.
     */
    public static void requestPermission(AppCompatActivity activity, String permission) {
        if (hasPermission(activity, permission)) return;

        if (MibenexUtils.stringInStringArray(permission, SUPPORTED_SPECIAL_PERMISSIONS))
            requestSpecialPermission(activity, permission);
        else
            requestDangerousPermission(activity, permission);
    }

    /**
     * Filters out granted permissions again and sends all missing ones in one system dialog with
     * request code 0. Results therefore reach the activity's onRequestPermissionsResult under the
     * same code for both runtime request paths in this class. If everything is already granted,
     * nothing is requested.
     */
    public static void requestDangerousPermissions(Activity activity, ArrayList<String> permissions) {
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) permissionsToRequest.add(permission);
        }

        if (permissionsToRequest.size() > 0) {
            String[] permissionsToRequestArray = MibenexUtils.toStringArray(permissionsToRequest);
            ActivityCompat.requestPermissions(activity, permissionsToRequestArray, 0);
        }
    }

    public static void requestDangerousPermission(AppCompatActivity activity, String permission) {
        if (hasPermission(activity, permission)) return;

        requestDangerousPermissions(activity, MibenexUtils.newList(permission));

        //check for 'don't ask again'
        MibenexUtils.clearPostDelayedLiveHandler();
        // The system permission dialog takes focus and moves the activity out of RESUMED. If the
        // activity is still RESUMED 250 ms later, no dialog appeared, so the user is pointed to
        // the app details page to enable the permission there.
        MibenexUtils.postDelayedLive(activity.getLifecycle(), NEVER_SHOW_AGAIN_DETECTION_DELAY, () -> {
            if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                //still resumed after delay
                openPermissionSettingsInDeviceSettings(activity, permission);
            }
            //else: no problem
        });
    }

    /**
     * Shows an explanation dialog first. The app's details settings page, addressed by a package:
     * URI for this app, opens only from the dialog's callback.
     */
    private static void openPermissionSettingsInDeviceSettings(Context context, String permission) {
        MibenexUtils.showHeadsUpDialog(context,
                String.format("Enable %s-permission in the following page.", getName(permission)),
                () -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                });
    }

    /**
     * Does nothing for names outside SUPPORTED_SPECIAL_PERMISSIONS or for permissions already
     * granted. Otherwise it shows a toast with the app name and opens the settings screen that
     * matches the permission.
     */
    public static void requestSpecialPermission(Context context, String permission) {
        if (!MibenexUtils.stringInStringArray(permission, SUPPORTED_SPECIAL_PERMISSIONS)) return;

        if (hasPermission(context, permission)) return;

        Toast.makeText(context, "Enable permission for " + MibenexUtils.getAppName(context), Toast.LENGTH_LONG).show();

        // Every name in SUPPORTED_SPECIAL_PERMISSIONS has a case here; a name added to the array
        // without a case would show the toast and open nothing.
        switch (permission) {
            case Manifest.permission.ACCESS_NOTIFICATION_POLICY:
                requestSilenceDevicePermission(context);
                break;

            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                requestOverlayWindowPermission(context);
                break;

            case Manifest.permission.WRITE_SETTINGS:
                requestWriteSystemSettingsPermission(context);
                break;

            case Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                requestIgnoreBatteryOptimizationsPermission(context);
                break;

            case ENABLED_ACCESSIBILITY_SERVICE:
                MibenexUtils.openAccessibilitySettings(context);
                break;
        }

    }

    /**
     * Permissions granted on settings screens instead of through the runtime dialog. Membership in
     * this array decides which branch every check and request takes, and each entry needs a case
     * in both requestSpecialPermission and hasSpecialPermission.
     */
    private static final String[] SUPPORTED_SPECIAL_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
            ENABLED_ACCESSIBILITY_SERVICE,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
    };


    public static void requestSilenceDevicePermission(Context context) {
        if (hasSilenceDevicePermission(context)) return;

        // If no activity handles the notification policy settings intent, startActivity throws and
        // the user gets a toast instead.
        try {
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        } catch (Exception e) {
            Toast.makeText(context, "Find Do not disturb-permission in device settings.", Toast.LENGTH_LONG).show();
        }
    }

    public static void requestWriteSystemSettingsPermission(Context context) {
        if (hasWriteSystemSettingsPermission(context)) return;
        //0. open app permission settings, or settings
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI targets this app's own entry. Each successful startActivity returns at
        // once, so the later fallbacks never open as well.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        //1st try: tries open specific app detail-permission-page
        try {
            context.startActivity(intent);
            return;
        } catch (Exception e) {
        }

        //2nd try: tries general permission-page
        intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        try {
            context.startActivity(intent);
            return;
        } catch (Exception e) {
        }

        //3rd try: tell user where to find the permission
        Toast.makeText(context, "Find 'change system settings'-permission in device settings", Toast.LENGTH_LONG).show();
    }

    public static void requestOverlayWindowPermission(Context context) {
        if (hasOverlayWindowPermission(context)) return;
        //1st try: tries open specific app detail-permission-page
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // Follows the same fallback order as the write-settings request: the app-specific page,
        // then the general list, then a toast.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        try {
            context.startActivity(intent);
            return;
        } catch (Exception e) {
        }

        //2nd try: tries general permission-page
        intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        try {
            context.startActivity(intent);
            return;
        } catch (Exception e) {
        }

        //3rd try: tell user where to find the permission
        Toast.makeText(context, "Find 'appear on top'-permission in device settings", Toast.LENGTH_LONG).show();
    }

    public static void requestIgnoreBatteryOptimizationsPermission(Context context) {
        if(hasIgnoreBatteryOptimizationsPermission(context)) return;
        // Opens the general list of battery optimization settings, not a per-app page, so the user
        // still has to find the app there.
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Find Allow background activity-permission in device settings.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Uses the same guards as requestSpecialPermission, but first shows an explanation dialog
     * naming the app; the settings screen opens only from the dialog's callback.
     */
    public static void showSpecialPermissionRequestDialog(Context context, String permission) {
        if (!MibenexUtils.stringInStringArray(permission, SUPPORTED_SPECIAL_PERMISSIONS)) return;

        if (hasPermission(context, permission)) return;
        String explanationText = String.format("In the following screen, find <b>%s</b>.", MibenexUtils.getAppName(context));
        MibenexUtils.showHeadsUpDialog(context, explanationText, () -> {
            requestSpecialPermission(context, permission);
        });

    }

    /**
     * Special names are answered by their own platform check. Any other name goes through
     * checkSelfPermission, and an exception there is reported as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (MibenexUtils.stringInStringArray(permission, SUPPORTED_SPECIAL_PERMISSIONS))
            return hasSpecialPermission(context, permission);

        boolean hasPermission = false;
        try {
            hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return hasPermission;
    }

    /**
     * Returns true for an empty array and stops at the first missing permission.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) return false;
        }
        return true;
    }

    public static boolean hasPermissions(Context context, ArrayList<String> permissions) {
        return hasPermissions(context, MibenexUtils.toStringArray(permissions) );
    }

    /**
     * Returns false for any name without a case here.
     */
    private static boolean hasSpecialPermission(Context context, String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_NOTIFICATION_POLICY:
                return hasSilenceDevicePermission(context);

            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return hasOverlayWindowPermission(context);

            case Manifest.permission.WRITE_SETTINGS:
                return hasWriteSystemSettingsPermission(context);

            case Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                return hasIgnoreBatteryOptimizationsPermission(context);

            case ENABLED_ACCESSIBILITY_SERVICE:
                return MibenexUtils.hasEnabledAccessibilityService(context);
        }
        return false;
    }

    /**
     * Do not disturb access as reported by the notification manager obtained through MibenexUtils.
     */
    public static boolean hasSilenceDevicePermission(Context context) {
        return MibenexUtils.notificationManager(context).isNotificationPolicyAccessGranted();
    }

    public static boolean hasWriteSystemSettingsPermission(Context context) {
        return Settings.System.canWrite(context);
    }

    public static boolean hasOverlayWindowPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Checks only this app's own package.
     */
    public static boolean hasIgnoreBatteryOptimizationsPermission(Context context) {
        return MibenexUtils.powerManager(context).isIgnoringBatteryOptimizations(context.getPackageName());
    }

    //CHECKS IF APP IS ALLOWED CREATING FILES IN EXTERNAL STORAGE
    public static boolean isExternalStorageWritable() {
        // Reports the mount state only, not a permission: read-only media or any state other than
        // MEDIA_MOUNTED gives false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


//fix-permission-notification that opens the app to request the missing permissions
    public static void showNotificationPermissionRequest(Context context, ArrayList<String> permissionsToRequest) {

        // The channel name also serves as the channel id passed to the builder below, so both must
        // stay identical.
        String channelName = "Fix permission notification";
        MibenexUtils.createOrUpdateNotificationChannel(context, channelName, NotificationManagerCompat.IMPORTANCE_DEFAULT, null, null, null);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelName)
                .setSmallIcon(R.drawable.icon_fix_permissions)
                .setContentTitle("Click to fix permissions");
        Intent intent = MibenexUtils.getLaunchAppIntent(context, context.getPackageName());
        // Removing SINGLE_TOP keeps the launch from reaching an existing top instance only through
        // onNewIntent, because the extra is read later through getIntent().
        intent.removeFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // ArrayList is Serializable, so this stores the whole list under PERMISSION_REQUEST for
        // requestNotificationPermissionRequestPermissions to read back.
        intent.putExtra(PERMISSION_REQUEST, permissionsToRequest);
        MibenexUtils.startActivityOnNotificationClick(context, builder, intent);
        MibenexUtils.showNotification(context, builder, 737647746);
    }

    //requests permissions coming from fix-permission-notification
    public static void requestNotificationPermissionRequestPermissions(Activity activity) {
        // With no extra, the activity was not opened from the fix-permission notification and
        // nothing is asked.
        ArrayList<String> permissionsToRequest = activity.getIntent().getStringArrayListExtra(PERMISSION_REQUEST);
        if(permissionsToRequest != null) {
            requestPermissions(activity, permissionsToRequest);
            // The extra is removed after asking, so a later call with the same Intent object does
            // not ask again.
            activity.getIntent().removeExtra(PERMISSION_REQUEST);
        }
    }

    /**
     * Keeps input order and duplicates. Names the package manager does not know, such as
     * ENABLED_ACCESSIBILITY_SERVICE, are left out because isDangerousPermission returns false for
     * them.
     */
    public static ArrayList<String> getDangerousPermissions(Context context, ArrayList<String> permissions){
        ArrayList<String> dangerousPermissions = new ArrayList<>();
        for(String permission: permissions) {
            if(isDangerousPermission(context, permission)) dangerousPermissions.add(permission);
        }
        return dangerousPermissions;
    }

    public static boolean isDangerousPermission(Context context, String permission){

        boolean isDangerousPermission = false;

        try {
            PackageManager packageManager = context.getPackageManager();

            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
            // getPermissionInfo throws for unknown names, and the catch turns that into false.
            // getProtection compares only the base protection level and ignores extra protection
            // flags.
            if (PermissionInfoCompat.getProtection(permissionInfo) == PermissionInfo.PROTECTION_DANGEROUS) {
                isDangerousPermission = true;
            }

        }catch (Exception e){

        }
        return isDangerousPermission;
    }

    /**
     * Keeps the input order, including duplicates, of the entries found in
     * SUPPORTED_SPECIAL_PERMISSIONS.
     */
    public static ArrayList<String> getSpecialPermissions(ArrayList<String> permissions) {
        ArrayList<String> specialPermissions = new ArrayList<>();
        for(String permission: permissions) {
            if(isSpecialPermission(permission)) specialPermissions.add(permission);
        }
        return specialPermissions;
    }


}
