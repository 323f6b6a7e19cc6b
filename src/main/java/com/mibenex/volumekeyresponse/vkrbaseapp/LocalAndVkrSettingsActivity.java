package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.databinding.ActivityVkrSettingsBinding;

/**<p>
 * Two separate fragment: The "local settings" and the "vkr settings".
 * Imporatnt: The local settings fragment must be named "LocalSettingsFragment". */

public class LocalAndVkrSettingsActivity extends AppCompatActivity {
private ActivityVkrSettingsBinding binding;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityVkrSettingsBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// The fragment class is looked up by name in the app package, so it must be called
		// LocalSettingsFragment and have a public no-argument constructor.
		try {
			Fragment fragment = (Fragment) Class.forName(getPackageName() + ".LocalSettingsFragment").newInstance();
			MibenexUtils.setOnlyFragment(this,binding.localSettingsFragment.getId(),fragment);
		} catch (Exception e){
			MibenexUtils.log("Bad LocalSettingsFragment-class");
		}

		// The settings fragment is added only when asked; the two flags below default to false
		// when absent.
		if (getIntent().getBooleanExtra("showVkrSettings",false)) {
			boolean advancedSettingsSwitch = getIntent().getBooleanExtra("advancedSettingsSwitch",false);
			boolean includeVkrMappings = getIntent().getBooleanExtra("includeVkrMappings",false);
			MibenexUtils.setOnlyFragment(this,binding.vkrSettingsFragment.getId(), VkrSettingsFragment.newInstance
					(advancedSettingsSwitch,includeVkrMappings));
		}
    }

	/**Use this method for starting this activity.*/

	public static void start(Context c, boolean showVkrSettings) {
		Intent in = new Intent(c,LocalAndVkrSettingsActivity.class);
		in.putExtra("showVkrSettings",showVkrSettings);
		// Both flags come from resource booleans, so each app decides them at build time.
		in.putExtra("advancedSettingsSwitch",c.getResources().getBoolean(R.bool.settings_includeAdvancedSettingsSwitch));
		in.putExtra("includeVkrMappings",c.getResources().getBoolean(R.bool.settings_includeMappings));
		c.startActivity(in);
	}




}
