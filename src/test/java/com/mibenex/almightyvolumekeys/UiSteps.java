package com.mibenex.almightyvolumekeys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenex.volumekeyresponse.VkrAccessibilityService;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does in the tests: enable the volume key service in the system settings, tap a
 * settings row, pick from a list dialog, read a dialog.
 */
public final class UiSteps {
    /**
     * The system reads both settings: the enabled flag, and the list of enabled services as
     * flattened component names.
     */
    public static void enableAccessibilityService(Context context) {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The list then holds only this service, so any service listed before is dropped.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(context, VkrAccessibilityService.class).flattenToString());
    }

    public static void clickRow(PreferenceFragmentCompat fragment, Preference row) {
        RecyclerView list = fragment.getListView();
        // The list's adapter must implement PreferencePositionCallback to map the row to its
        // position.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(row);
        // The row must be laid out on screen, or there is no view holder to click.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    public static void pick(String entry) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Every entry with this text is clicked, and an entry that is not found clicks
            // nothing.
            if (entry.equals(list.getAdapter().getItem(i).toString())) list.performItemClick(null, i, i);
        }
        idle();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void idle() {
        // Runs the tasks that are due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
