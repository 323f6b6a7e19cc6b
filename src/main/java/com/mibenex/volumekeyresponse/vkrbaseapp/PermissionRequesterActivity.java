package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.mibenex.maselutils.MibenexUtils;

public class PermissionRequesterActivity extends AppCompatActivity {

    public static void start(Context c, ComponentName followingActivity, Bundle followingActivityArgs) {
        Intent i = new Intent(c, PermissionRequesterActivity.class);
        i.putExtra("followingActivity",followingActivity);
        i.putExtra("followingActivityArgs",followingActivityArgs);
        c.startActivity(i);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Both extras may be null if start() was called with null values; the args Bundle is read
        // as a Parcelable.
        ComponentName followingActivity = getIntent().getParcelableExtra("followingActivity");
        Bundle followingActivityArgs = getIntent().getParcelableExtra("followingActivityArgs");

        PermissionRequestOnActivityResumeFragment f = new PermissionRequestOnActivityResumeFragment();
        f.setArguments(PermissionRequesterBaseFragment.getArgs(followingActivity,followingActivityArgs,false,true,false));
        // Hosts the fragment as the only child of a container created for it.
        MibenexUtils.setOnlyFragment(this, MibenexUtils.setSingleFragmentContentView(this).getId(), f);

        // Set after content so the window fills the screen even if the theme gives a dialog-sized
        // window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
