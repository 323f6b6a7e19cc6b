/*
 * Turns the permission requester into an intro slide that blocks moving forward until the done
 * state is reached. It provides the slide policy and background colour hooks, and keeps the host
 * activity's next button in step: hidden while a permission is being requested, shown once allDone
 * runs.
 */
package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.appintro.SlideBackgroundColorHolder;
import com.github.appintro.SlidePolicy;
import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.R;

public class VkrIntroActivateFragment extends PermissionRequesterBaseFragment implements SlidePolicy, SlideBackgroundColorHolder {

    @Override
    public int getDefaultBackgroundColor() {
        return getResources().getColor(R.color.permission_requester_background_color, null);
    }

    @Override
    public int getDefaultBackgroundColorRes() {
        return R.color.permission_requester_background_color;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        binding.getRoot().setBackgroundColor(backgroundColor);
    }

    /**
     * Set to true only in allDone and never reset, so once the slide is done it stays passable.
     */
    private boolean allowNextSlide = false;

    public static VkrIntroActivateFragment newInstance(Bundle args){
        VkrIntroActivateFragment fragment = new VkrIntroActivateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isPolicyRespected() {
        return allowNextSlide;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // do nothing
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Places the divider guideline 70 dp, converted to pixels, from the end of the layout.
        binding.appIntroBottomBarDivider.setGuidelineEnd((int)MibenexUtils.dpToPx(requireContext(), 70));
    }

    @Override
    public void onResume() {
        // Must run before super.onResume. A return from device settings counts as a request
        // already made, so an empty missing list goes to allDone instead of the activation button.
        if (((VkrIntroActivity)requireActivity()).wasReturnedFromDeviceSettings()) permissionRequested = true;
        super.onResume();
        ((VkrIntroActivity)requireActivity()).showNextButton(allowNextSlide);
    }

    @Override
    protected void requestLayout() {
        super.requestLayout();
        ((VkrIntroActivity)requireActivity()).showNextButton(false);
    }

    @Override
    protected void allDone() {
        super.allDone();
        this.allowNextSlide = true;
        ((VkrIntroActivity)requireActivity()).showNextButton(true);
    }
}
