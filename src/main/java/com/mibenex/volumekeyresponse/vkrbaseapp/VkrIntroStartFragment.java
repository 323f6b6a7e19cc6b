/*
 * First intro slide. It types a help sentence for a demo mapping, shows that mapping's command in
 * a speech bubble, and holds the user on the slide until a VKR master is running or a master
 * request has called back. The demo mapping is looked up by a state and an action name from
 * resources; if none matches, the text stays null and the bubble is left unset. Each resume
 * retries the start using the activity's shared VkrStatus.
 */
package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.appintro.SlideBackgroundColorHolder;
import com.github.appintro.SlidePolicy;
import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrMapping;
import com.mibenex.volumekeyresponse.VkrServiceManager;
import com.mibenex.volumekeyresponse.VkrStatus;
import com.mibenex.volumekeyresponse.VkrUtils;
import com.mibenex.volumekeyresponse.databinding.FragmentVkrIntroStartBinding;

public class VkrIntroStartFragment extends Fragment implements SlidePolicy, SlideBackgroundColorHolder {
    private FragmentVkrIntroStartBinding binding;
    /**
     * Read by the slide policy; set only by vkrStartAttempt and never cleared.
     */
    private boolean allowNextSlide = false;
    /**
     * Built in onViewCreated; it stays null when no demo mapping was found.
     */
    private String text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentVkrIntroStartBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Plays at 1.4 times normal speed and stops at 80% of the animation's progress.
        binding.animation.setMaxProgress(0.8f);
        binding.animation.setSpeed((1.4f));
        VkrMapping mapping = LocalMappings.getMappingWithStateAndActionName(requireContext(), getResources().getInteger(R.integer.intro_demoActionState), getResources().getString(R.string.intro_demoActionName));
        if (mapping == null) return;
        // Joins the mapping's help text, with HTML tags stripped, and a second resource string,
        // with no separator between them.
        this.text = String.format("%s%s",
                MibenexUtils.stripHtmlTags(VkrUtils.getMappingsHelp(requireContext(), MibenexUtils.newList(mapping), false, false)),
                getResources().getString(R.string.intro_first_slide_text2));
        binding.speechBubbleText.setText(mapping.getCommandArrowPresentation());
    }

    // Allows the next slide at once if VKR is already running, otherwise after the master request finishes
    private void vkrStartAttempt() {
        // Reads the VkrStatus the activity creates in its own onResume, which runs before this
        // fragment resumes.
        if (((VkrIntroActivity)requireActivity()).vkrStatus.getCurrent() != VkrStatus.NO_MASTER) {
            allowNextSlide = true;
            return;
        }
        // The same runnable fills both callback parameters, so whichever one the request calls
        // allows the next slide.
        Runnable allowNext = () -> allowNextSlide = true;
        // The request asks for the notification-listener master and is tied to this fragment's
        // lifecycle.
        VkrServiceManager.newVkrMasterRequest(requireContext(), getLifecycle(), VkrStatus.NOTIFICATION_LISTENER_MASTER, ((VkrIntroActivity)requireActivity()).vkrStatus, allowNext, allowNext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the typed text on every resume; onPause resets it with init.
        binding.text.animateText(text);
        vkrStartAttempt();
    }

    @Override
    public void onPause() {
        super.onPause();
        binding.text.init();
    }

    @Override
    public int getDefaultBackgroundColor() {
        return Color.parseColor("#4B8ACC");
    }

    @Override
    public int getDefaultBackgroundColorRes() {
        return 0;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        binding.getRoot().setBackgroundColor(backgroundColor);
    }

    static VkrIntroStartFragment newInstance() {
        return new VkrIntroStartFragment();
    }

    @Override
    public boolean isPolicyRespected() {
        return allowNextSlide;
    }

    /**
     * Left empty, so a blocked next request gives no extra feedback from this slide.
     */
    @Override
    public void onUserIllegallyRequestedNextPage() {
    }
}
