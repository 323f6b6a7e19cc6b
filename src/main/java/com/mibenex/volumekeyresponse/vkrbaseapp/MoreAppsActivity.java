package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.databinding.ActivityMoreAppsBinding;
import com.mibenex.volumekeyresponse.databinding.ItemVkrAppBinding;

import org.apache.commons.lang3.ArrayUtils;

public class MoreAppsActivity extends AppCompatActivity {

    /**
     * Short IDs; the package is built as "com.mibenex." plus the ID, and drawable and string names
     * are derived from it too.
     */
    private static final String[] allVkrAppsIds = new String[] {"almightyvolumekeys",
            "volumekeysoundrecorder"};

    private String[] vkrAppsIds;

    public static void start(Context c) {
        c.startActivity(new Intent(c, MoreAppsActivity.class));
    }

    /**
     * For example "almightyvolumekeys" gives "com.mibenex.almightyvolumekeys".
     */
    private static String getPkg(String id) {
        return "com.mibenex."+id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each removal or insertion builds a new array, so the shared static array is never
        // changed.
        vkrAppsIds = allVkrAppsIds;

        //remove current app id
        vkrAppsIds = ArrayUtils.removeElement(vkrAppsIds, MibenexUtils.extractExtension(getPackageName()));

        //add "note"
        vkrAppsIds = ArrayUtils.insert(0, vkrAppsIds, "note");

        ActivityMoreAppsBinding binding = ActivityMoreAppsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        LinearLayoutManager lm = new LinearLayoutManager(this);
        binding.recyclerView.setLayoutManager(lm);
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        binding.recyclerView.setAdapter(new RecyclerView.Adapter<AppItemViewHolder>() {
            @NonNull
            @Override
            public AppItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new AppItemViewHolder(MoreAppsActivity.this, ItemVkrAppBinding.inflate
                        (getLayoutInflater(), parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull AppItemViewHolder holder, int position) {
                holder.bind(vkrAppsIds[position]);
            }

            @Override
            public int getItemCount() {
                return vkrAppsIds.length;
            }
        });
    }

    private static class AppItemViewHolder extends RecyclerView.ViewHolder {

        private final ItemVkrAppBinding itemBinding;
        private final Context c;

        private AppItemViewHolder(Context c, ItemVkrAppBinding itemBinding) {
            super(itemBinding.getRoot());
            this.c = c;
            this.itemBinding = itemBinding;
        }

        /**
         * Because rows are recycled, this clears any icon left by an app row.
         */
        private void noteLayout() {
            itemBinding.icon.setImageDrawable(null);
            itemBinding.title.setText("Note: These apps work perfectly together");
            itemBinding.title.setTextSize(14);
        }

        private void bind(String id) {
            if (id.equals("note")) {
                noteLayout();
                return;
            }

            // Icon or name may be null when the resource is missing; the old view content is then
            // kept.
            Drawable icon = getIcon(id);
            String name = getName(id);
            if (icon != null) itemBinding.icon.setImageDrawable(icon);
            if (name != null) itemBinding.title.setText(name);

            itemBinding.getRoot().setOnClickListener(v -> {
                // Opens the app if it is installed; otherwise opens its store page.
                if (!MibenexUtils.launchApp(c, getPkg(id)))
                    MibenexUtils.openAppOnPlayStore(c, getPkg(id), false);
            });
        }

        private Drawable getIcon(String id) {
            // Looks up drawable "launcher_<id>" by name; 0 means no such resource exists.
            int entryResourceId = c.getResources().getIdentifier(String.format("launcher_%s", id),
                    "drawable", c.getPackageName());

            if (entryResourceId == 0) {
                MibenexUtils.log("Copy " + String.format("launcher_%s.png", id) + " to vkr-drawable");
                return null;
            }

            return ContextCompat.getDrawable(c, entryResourceId);
        }

        private String getName(String id) {
            // Looks up string "appName_<id>" by name; 0 means it is not defined.
            int entryResourceId = c.getResources().getIdentifier(String.format("appName_%s", id),
                    "string", c.getPackageName());

            if (entryResourceId == 0) {
                MibenexUtils.log("Add " + String.format("appName_%s", id) + " in vkr_constants");
                return null;
            }

            return c.getString(entryResourceId);
        }

    }

}
