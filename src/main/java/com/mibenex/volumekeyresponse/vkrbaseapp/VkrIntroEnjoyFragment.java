/*
 * Shows the closing intro slide. On each resume it types the closing text, plays the animation,
 * reports the intro as completed, and makes a tap anywhere on the slide finish the intro and open
 * the main activity. onPause resets the typed text so it replays on return. Its background is a
 * fixed white, with no colour resource.
 */
package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.appintro.SlideBackgroundColorHolder;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;
import com.mibenex.volumekeyresponse.databinding.FragmentVkrIntroEnjoyBinding;

public class VkrIntroEnjoyFragment extends Fragment implements SlideBackgroundColorHolder {

    private FragmentVkrIntroEnjoyBinding binding;

    static VkrIntroEnjoyFragment newInstance(){ return new VkrIntroEnjoyFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentVkrIntroEnjoyBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        binding.text.animateText(getResources().getText(R.string.intro_enjoy));
        binding.animation.playAnimation();

        // Reported on every resume of this slide, not only the first.
        VkrAppInterfaceImpl.reportVkrIntroCompleted(requireContext());
        binding.getRoot().setOnClickListener(v -> {
            // Finishes the intro activity first, then starts the main activity from this fragment.
            requireActivity().finish(); startActivity(new Intent(requireContext(), VkrMainActivity.class));
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the typed text so the next resume animates it from the start.
        binding.text.init();
    }

    @Override
    public int getDefaultBackgroundColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getDefaultBackgroundColorRes() {
        // Returns 0, meaning no resource id; the colour comes only from getDefaultBackgroundColor.
        return 0;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        binding.getRoot().setBackgroundColor(backgroundColor);
    }
}
