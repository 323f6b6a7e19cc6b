package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.Intent;

/**Implementation of PermissionRequesterBaseFragment. */

public class PermissionRequestOnActivityResumeFragment extends PermissionRequesterBaseFragment {

    @Override
    protected void allDone() {
        Intent i = new Intent();
        // followingActivity and its extras come from the base fragment's arguments; CLEAR_TOP
        // reuses an existing instance of it in the task.
        i.setComponent(followingActivity);
        if (followingActivityArgs !=null) i.putExtras(followingActivityArgs);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // This host activity finishes so back does not return to the permission screen.
        requireActivity().finish();
    }
}
