/*
 * Walks the user through granting the permissions the app still lacks, one at a time, using an
 * animation, a prompt text and "got it" and "why" buttons. onViewCreated reads back the arguments
 * built by getArgs. Every onResume recomputes the missing list and then shows either a request for
 * one permission or a done state. Dangerous permissions are picked before special ones, and
 * notification access goes by the ACCESS_NOTIFICATION_POLICY name and is handled by its own
 * activity. For special permissions a return service is started with a target to come back to, and
 * onDestroyView stops it. Subclasses override requestLayout and allDone to react to these states.
 */
package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.PermissionUtils;
import com.mibenex.maselutils.SpecialPermissionRequestReturnService;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrStatus;
import com.mibenex.volumekeyresponse.VkrUtils;
import com.mibenex.volumekeyresponse.databinding.FragmentPermissionRequesterBinding;

import java.util.ArrayList;
import java.util.HashSet;

public class PermissionRequesterBaseFragment extends Fragment {
    /**
     * Valid only between onCreateView and onDestroyView; it is set to null afterwards, so view
     * access outside that window fails.
     */
    protected FragmentPermissionRequesterBinding binding;
    /**
     * Created fresh in every onResume and destroyed in onPause, so it may only be read while the
     * fragment is resumed.
     */
    private VkrStatus vkrStatus;
    /**
     * Decides what an empty missing list shows on resume: false leads to the "Click to activate"
     * state, true goes straight to allDone. Subclasses may set it before calling super.onResume.
     */
    protected boolean permissionRequested = false;
    /**
     * Where to return after the last permission is handled, together with the extras below; both
     * come from the arguments.
     */
    protected ComponentName followingActivity;
    protected Bundle followingActivityArgs;
    /**
     * requireVkrMaster makes a missing notification-listener master count as one more missing
     * permission; typeWriterStyle reveals the prompt as animated text and shows the buttons only
     * when the reveal ends.
     */
    protected boolean requireVkrMaster, typeWriterStyle;
    private boolean fakeActivationClick = false; // set once the user clicked "Click to activate"

    /**
     * Packs the arguments under the keys onViewCreated reads back; showToolbar is used only there
     * and is not kept in a field.
     */
    public static Bundle getArgs(
            ComponentName followingActivity, Bundle followingActivityArgs, boolean requireVkrMaster, boolean showToolbar, boolean typeWriterStyle) {
        Bundle ret = new Bundle();
        ret.putParcelable("followingActivity", followingActivity);
        ret.putParcelable("followingActivityArgs", followingActivityArgs);
        ret.putBoolean("requireVkrMaster", requireVkrMaster);
        ret.putBoolean("showToolbar", showToolbar);
        ret.putBoolean("typeWriterStyle", typeWriterStyle);
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPermissionRequesterBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        // Stops the return service that requestLayout_ may have started for a special permission.
        SpecialPermissionRequestReturnService.stop(requireContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments the fields keep their defaults and the toolbar and animation are left
        // untouched.
        if (getArguments() == null) return;
        followingActivity = getArguments().getParcelable("followingActivity");
        followingActivityArgs = getArguments().getParcelable("followingActivityArgs");
        requireVkrMaster = getArguments().getBoolean("requireVkrMaster");
        typeWriterStyle = getArguments().getBoolean("typeWriterStyle");
        // With showToolbar, the layout's toolbar becomes the activity's action bar with a white
        // title; otherwise it is hidden.
        if (getArguments() != null && getArguments().getBoolean("showToolbar", false)) {
            ((AppCompatActivity)requireActivity()).setSupportActionBar(binding.toolbar);
            binding.toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        } else binding.toolbar.setVisibility(View.GONE);
        binding.animation.setAnimation(R.raw.animation_permission);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must exist before getMissingPermissions runs, because that method reads it through
        // missingEnableNotificationListenerService.
        vkrStatus = new VkrStatus(requireContext());

        // Ask for the next missing permission, or show the done state
        if (getMissingPermissions().size() > 0) {
            // Marking the request after the layout is built means the next resume that finds
            // nothing missing goes to allDone, not to the activation button.
            requestLayout(); permissionRequested = true;
        } else {
            // Nothing missing: a user who saw no request here gets the manual activation button,
            // while one who just granted the last permission sees the done state.
            if (!permissionRequested) alreadyDoneLayout(); else allDone();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        vkrStatus.destroy();
        binding.animation.cancelAnimation();
        // Resets the typed text and hides the buttons so the reveal starts from empty on the next
        // resume, and clears the done listener set in presentTextAndGotItWhyButtons.
        if (typeWriterStyle) {
            visibleGotItWhyButtons(false);
            binding.text.init();
            binding.text.setAnimationDoneListener(null);
        }
    }

    /**
     * True only when the master was required and VkrStatus reports NO_MASTER.
     */
    private boolean missingEnableNotificationListenerService() {
        return requireVkrMaster && vkrStatus.getCurrent() == VkrStatus.NO_MASTER;
    }

    /**
     * Takes VkrUtils' list, adds the notification-access entry when the master is missing, keeps
     * only names PermissionUtils classes as dangerous or special, and drops duplicates through a
     * HashSet, so the result does not keep the input order.
     */
    private ArrayList<String> getMissingPermissions() {
        ArrayList<String> missing = VkrUtils.getMissingPermissions(requireContext());
        if (missingEnableNotificationListenerService()) {
            // notification access is requested through this permission name
            missing.remove("android.permission.ACCESS_NOTIFICATION_POLICY"); missing.add("android.permission.ACCESS_NOTIFICATION_POLICY");
        }
        ArrayList<String> requestable = new ArrayList<>();
        for (String s : missing) if (PermissionUtils.isDangerousPermission(getContext(), s) || PermissionUtils.isSpecialPermission(s)) requestable.add(s);
        return new ArrayList<>(new HashSet<>(requestable)); // remove duplicate permissions
    }

    /**
     * Restarts the animation from frame 0 and asks for the first dangerous permission if there is
     * one, else the first special one. Example: with one dangerous and one special permission
     * missing, the dangerous one is asked first with isLastPermission false; on a later resume
     * only the special one remains, the size is 1, and isLastPermission is true.
     */
    protected void requestLayout() {
        binding.animation.setFrame(0); binding.animation.playAnimation();
        ArrayList<String> permissions = getMissingPermissions();
        boolean isLastPermission = permissions.size() <= 1;
        ArrayList<String> dangerousPermissions = PermissionUtils.getDangerousPermissions(requireContext(), permissions); ArrayList<String> specialPermissions = PermissionUtils.getSpecialPermissions(permissions); // handle dangerous permissions first
        MibenexUtils.log(dangerousPermissions.toString());
        MibenexUtils.log(specialPermissions.toString());
        MibenexUtils.log(permissions.toString());
        String permission = (dangerousPermissions.size() > 0) ? dangerousPermissions.get(0) : (specialPermissions.size() > 0 ? specialPermissions.get(0) : null);
        if (permission != null) this.requestLayout_(permission, isLastPermission); else throw new RuntimeException("Dead end");
    }
    /**
     * Sets up the prompt text, the why dialog and the got-it action for one permission, and starts
     * the return service for a special permission.
     */
    private void requestLayout_(String permission, boolean isLastPermission) {
        String text = "";
        boolean isNotificationListenerService = permission.equals("android.permission.ACCESS_NOTIFICATION_POLICY");
        // Notification access has its own fixed text; every other permission gets the question
        // PermissionUtils builds from its name.
        if (!isNotificationListenerService) text = PermissionUtils.getGrantPermissionQuestion(permission); else text = "Allow NOTIFICATION ACCESS";
        this.presentTextAndGotItWhyButtons(text);
        Context context = requireContext();
        String why = (isNotificationListenerService) ? VkrUtils.getWhyNotificationAccessText(context) : VkrUtils.getWhyPermissionText(context, permission);
        binding.why.setOnClickListener(v -> MibenexUtils.showHeadsUpDialog(requireContext(), why, () -> { }));
        // after the last permission, return to the following activity; otherwise come back here
        ComponentName followingActivity = isLastPermission ? this.followingActivity : requireActivity().getComponentName();
        // When more permissions remain, the target is this same activity with its current intent
        // extras, so the user lands back here to continue.
        Bundle followingActivityArgs = isLastPermission ? this.followingActivityArgs : requireActivity().getIntent().getExtras();
        // Notification access opens its own activity; other permissions go through
        // PermissionUtils.requestPermission on the hosting activity.
        if (isNotificationListenerService) binding.gotIt.setOnClickListener(v -> ActivateNotificationListenerActivity.start(requireContext()));
        else binding.gotIt.setOnClickListener((v) -> {
            PermissionUtils.requestPermission((AppCompatActivity) requireActivity(), permission);
        });
        // Only special permissions start the return service, which gets the target and extras
        // chosen above; onDestroyView stops it.
        if (PermissionUtils.isSpecialPermission(permission))
            SpecialPermissionRequestReturnService.start(requireContext(), permission, followingActivity, followingActivityArgs);
    }

    /**
     * Plain style shows the text and the buttons together. Typewriter style hides the buttons,
     * clears the text, starts the reveal 250 ms later on a Handler of the calling thread, and
     * shows the buttons when the reveal reports it is done.
     */
    private void presentTextAndGotItWhyButtons(String text) {
        if (!typeWriterStyle) {
            visibleGotItWhyButtons(true); this.binding.text.setText(text);
        } else {
            visibleGotItWhyButtons(false);
            this.binding.text.init();
            new Handler().postDelayed(() -> binding.text.animateText(text), 250);
            binding.text.setAnimationDoneListener(() -> visibleGotItWhyButtons(true));
        }
    }

    /**
     * Shown when nothing is missing and no request was made by this fragment. fakeActivationClick
     * stays true for the rest of this instance's life, so after one click every later resume goes
     * straight to allDone.
     */
    protected void alreadyDoneLayout() {
        if (!fakeActivationClick) {
            binding.animation.setFrame(0); binding.animation.playAnimation();
            binding.text.setText(""); binding.why.setVisibility(View.GONE); binding.gotIt.setVisibility(View.VISIBLE); binding.gotIt.setText("Click to activate");
            binding.gotIt.setOnClickListener(v -> {fakeActivationClick = true; allDone();});
        } else allDone();
    }

    protected void allDone() {
        // Jumps to the last frame so the done state shows the finished animation without playing
        // it.
        binding.animation.setFrame((int)binding.animation.getMaxFrame());
        visibleGotItWhyButtons(false);
        String doneMainFragmentText = getResources().getString(R.string.intro_activate_alreadyActive);
        if (typeWriterStyle) {
            binding.text.init();
            binding.text.animateText(doneMainFragmentText);
        } else binding.text.setText(doneMainFragmentText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void visibleGotItWhyButtons(boolean visible) {
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift when
        // they reappear.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        binding.gotIt.setVisibility(visibility);
        binding.why.setVisibility(visibility);
    }
}
