/*
 * Shows an informational intro slide whose animation stops at frame 63. Its extra "no big deal"
 * text is typed only after the slide has stayed resumed for 30 seconds. The delayed task is posted
 * on each resume and cancelled on each pause, which also resets the text, so leaving early never
 * shows it and coming back restarts the wait.
 */
package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.appintro.SlideBackgroundColorHolder;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.databinding.FragmentVkrIntroNeedToKnowBinding;

public class VkrIntroNeedToKnowFragment extends Fragment implements SlideBackgroundColorHolder {

    private FragmentVkrIntroNeedToKnowBinding binding;
    /**
     * Uses the looper of the thread that creates the fragment and carries only the delayed text
     * task.
     */
    private final Handler noBigDealHandler = new Handler();
    /**
     * 30,000 ms, the time the slide must stay resumed before the extra text appears.
     */
    private static final long NO_BIG_DEAL_DELAY = 30_000;

    static VkrIntroNeedToKnowFragment newInstance() {
        return new VkrIntroNeedToKnowFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentVkrIntroNeedToKnowBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Playback ends at frame 63 instead of the animation's own last frame.
        binding.animation.setMaxFrame(63);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lambda reads binding when it runs, so it relies on onPause cancelling it before the
        // view is destroyed.
        noBigDealHandler.postDelayed(() -> binding.noBigDeal.animateText(getResources().getString(R.string.intro_needToKnow_noBigDeal)), NO_BIG_DEAL_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending callback and message on this handler.
        noBigDealHandler.removeCallbacksAndMessages(null);
        binding.noBigDeal.init();
    }

    @Override
    public int getDefaultBackgroundColor() {
        return Color.parseColor("#7D28A0");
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
