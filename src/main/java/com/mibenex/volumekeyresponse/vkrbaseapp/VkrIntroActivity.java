/*
 * Hosts the setup intro as an AppIntro pager: a start slide, the activation slide, an optional
 * test slide supplied by the app, a need-to-know slide and the enjoy slide. onCreate also sends
 * the "Stop and trash" action to the sound recorder package and fills local mappings that are not
 * yet set. A slideIndex extra makes onResume jump to that page and raise the
 * returned-from-settings flag, which the activation slide reads. The VkrStatus created on each
 * resume is shared with the start slide.
 */
package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.appintro.AppIntro;
import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.DeviceState;
import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrAppInterface;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;
import com.mibenex.volumekeyresponse.VkrAppsInterface;
import com.mibenex.volumekeyresponse.VkrStatus;

import java.lang.reflect.Method;

public class VkrIntroActivity extends AppIntro {
    public DeviceState deviceState;
    /**
     * Package-visible so the start slide can read it; it is replaced in every onResume and
     * destroyed in onPause.
     */
    VkrStatus vkrStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceState = new DeviceState(this);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        showStatusBar(getResources().getBoolean(R.bool.intro_show_status_bar));
        // Skipping is allowed unless the launcher passed allowSkip as false.
        setSkipButtonEnabled(getIntent().getBooleanExtra("allowSkip", true));
        setColorTransitionsEnabled(true);

        stopAndTrashAnySoundRecording();

        addSlide(VkrIntroStartFragment.newInstance());
        addActivateSlide();
        addTestSlide();
        addSlide(VkrIntroNeedToKnowFragment.newInstance());
        addSlide(VkrIntroEnjoyFragment.newInstance());

        VkrAppsInterface vkrAppsInterface = new VkrAppsInterface(this);
        LocalMappings.initNotSetMappings(this, vkrAppsInterface);
        // The interface is needed only while the mappings are filled, so it is destroyed right
        // after.
        vkrAppsInterface.destroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceState.destroy();
    }

    private void stopAndTrashAnySoundRecording() {
        VkrAppInterface.executeAction(this, "com.mibenex.volumekeysoundrecorder", "Stop and trash");
    }

    private void addActivateSlide() {
        // Copies this activity's extras so the slideIndex added below does not change the intent's
        // own bundle.
        Bundle extras = new Bundle(); if (getIntent().getExtras() != null) extras = new Bundle(getIntent().getExtras());
        extras.putInt("slideIndex", 2); // slide to show when returning to this activity
        // The activation slide returns to this activity with those extras, requires the master,
        // hides its toolbar and uses typewriter text.
        Fragment vkrIntroFragment = VkrIntroActivateFragment.newInstance(
                VkrIntroActivateFragment.getArgs(getComponentName(), extras, true, false, true)
        );
        addSlide(vkrIntroFragment);
    }

    /**
     * Finds VkrIntroTestFragment in the app's root package by reflection and adds the fragment
     * returned by its static no-argument newInstance. Any failure, including a null result, is
     * only logged and the slide is left out, so the intro then has four slides.
     */
    private void addTestSlide() {
        try {
            Class<?> clazz = Class.forName(this.getPackageName() + ".VkrIntroTestFragment");
            Method method = clazz.getMethod("newInstance");
            Fragment fragment = (Fragment) method.invoke(null);
            if (fragment == null) throw new Exception();
            addSlide(fragment);
        }
        catch (Exception e) {
            MibenexUtils.log("Implement VkrIntroTestFragment.newInstance() in root package!");
            MibenexUtils.logException(e);
        }
    }

    @Override
    protected void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        setIndicatorColor(-1, -1);
        if (newFragment == null) return;
        // On the enjoy slide the indicator and buttons are turned off, so leaving it depends on
        // that slide's own click handler.
        if (newFragment.getClass() == VkrIntroEnjoyFragment.class) {
            setIndicatorEnabled(false); setButtonsEnabled(false);
        }
    }

    /**
     * Set once a slideIndex extra is seen and never cleared for this instance.
     */
    private boolean wasReturnedFromDeviceSettings = false;
    @Override
    protected void onResume() {
        vkrStatus = new VkrStatus(this);
        // Example: returning with slideIndex 2 selects pager page 2, the third slide in the order
        // onCreate adds them. The extra is removed afterwards so a later resume of this instance
        // does not jump again.
        int index = getIntent().getIntExtra("slideIndex", -1);
        if (index != -1) {
            ((ViewPager)findViewById(com.github.appintro.R.id.view_pager)).setCurrentItem(index); getIntent().removeExtra("slideIndex");
            wasReturnedFromDeviceSettings = true;
        }
        // The page and the flag are set before super.onResume so the slides resumed after it
        // already see them.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vkrStatus.destroy();
    }

    /**
     * Looks up AppIntro's next button by id and does nothing if the layout has none.
     */
    public void showNextButton(boolean visible) {
        ImageButton button = findViewById(com.github.appintro.R.id.next);
        if (button == null) return;
        button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    void enableButtons(boolean enabled) {
        setButtonsEnabled(enabled);
    }

    void lockSwipe(boolean locked) {
        setSwipeLock(locked);
    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        VkrAppInterfaceImpl.reportVkrIntroCompleted(this);
        startActivity(new Intent(this, VkrMainActivity.class)); finish();
    }

    /**
     * Starts the intro from another activity; allowSkip decides whether the skip button is
     * enabled.
     */
    public static void start(AppCompatActivity parent, boolean allowSkip) {
        Intent intent = new Intent(parent, VkrIntroActivity.class);
        intent.putExtra("allowSkip", allowSkip);
        parent.startActivity(intent);
    }

    boolean wasReturnedFromDeviceSettings() {
        return wasReturnedFromDeviceSettings;
    }
}
