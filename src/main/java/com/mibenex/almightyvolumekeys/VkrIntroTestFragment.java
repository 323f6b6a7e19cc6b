/*
 * Runs an intro slide that checks the user can switch the flashlight on and then off with the
 * volume keys. While the slide is resumed, a broadcast receiver listens for executed-action
 * broadcasts and reacts to the flashlight entries. "On" plays the animation and shows the second
 * layout, and "Off" after an "On" shows the third. The flags wasTurnedOn and wasTurnedOff persist
 * across pauses, so onResume can rebuild the matching layout from them and the current flashlight
 * state.
 */
package com.mibenex.almightyvolumekeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.appintro.SlideBackgroundColorHolder;
import com.github.appintro.SlidePolicy;
import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.ActionExecutor;
import com.mibenex.volumekeyresponse.VkrUtils;
import com.mibenex.volumekeyresponse.vkrbaseapp.VkrIntroActivity;
import com.mibenex.volumekeyresponse.vkrbaseapp.VkrIntroTestBaseFragment;

public class VkrIntroTestFragment extends VkrIntroTestBaseFragment implements SlidePolicy, SlideBackgroundColorHolder {


    private final String wasTurnedOnText = "Nice!\nNow do the same thing to turn it off.";

    /**
     * Set once each step of the on-then-off sequence has happened and never reset, so a completed
     * step stays completed when the slide is resumed again.
     */
    private boolean wasTurnedOn = false;
    private boolean wasTurnedOff = false;

    private BroadcastReceiver actionExecutedReceiver;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.animation.setAnimation(R.raw.animation_light);
        binding.animation.setMaxFrame(43);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is made on every resume and stored in the field, so onPause unregisters
        // exactly the instance registered here.
        actionExecutedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionDescription = intent.getStringExtra("actionName");
                if (actionDescription == null) {
                    return;
                }

                // Only these two exact descriptions matter; any other executed action is ignored.
                if (actionDescription.equals("Flashlight: On")) {
                    flashlightTurnedOn();
                } else if (actionDescription.equals("Flashlight: Off")) {
                    flashlightTurnedOff();
                }
            }
        };
        MibenexUtils.registerReceiver(requireContext(), actionExecutedReceiver, new IntentFilter(ActionExecutor.ACTION_EXECUTED_BROADCAST));

        // The cast requires the hosting activity to be a VkrIntroActivity.
        boolean flashlightIsOn = ((VkrIntroActivity)requireActivity()).deviceState.isFlashlightOn();

        // With the flashlight off, the slide shows the start layout unless the full on/off
        // sequence was already done, in which case it shows the final one.
        if (!flashlightIsOn) {
            if (!wasTurnedOff) {
                doLayout(LAYOUT0);
            } else {
                doLayout(LAYOUT2);
            }
        } else {
            // With the flashlight on but the test not yet started, no layout is chosen here; only
            // the flashlight is switched off.
            if (!wasTurnedOn) {
                // Flashlight is on before the test was passed: turn it off
                VkrUtils.setFlashlight(requireContext(), false);
            } else {
                doLayout(LAYOUT1, wasTurnedOnText);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        requireContext().unregisterReceiver(actionExecutedReceiver);
    }

    private void flashlightTurnedOn() {
        binding.animation.setProgress(0);
        binding.animation.playAnimation();

        doLayout(LAYOUT1, wasTurnedOnText);
        wasTurnedOn = true;
    }

    private void flashlightTurnedOff() {
        // An "Off" event before any "On" is ignored, so the test only passes in the order on, then
        // off.
        if (!wasTurnedOn) {
            return;
        }

        binding.animation.pauseAnimation();
        binding.animation.setProgress(0);

        doLayout(LAYOUT2);
        wasTurnedOff = true;
    }

    @Override
    public int getDefaultBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public int getDefaultBackgroundColorRes() {
        return 0;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Applies the color given by the intro host to the whole slide's root view.
        binding.getRoot().setBackgroundColor(color);
    }

    public static VkrIntroTestFragment newInstance() {
        return new VkrIntroTestFragment();
    }
}
