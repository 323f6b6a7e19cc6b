package com.mibenex.volumekeyresponse.vkrbaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibenex.maselutils.TypeWriterView;
import com.mibenex.volumekeyresponse.ActionExecutor;
import com.mibenex.volumekeyresponse.LocalActions;
import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 2: the intro's slides on the AppIntro replacement. */
@RunWith(RobolectricTestRunner.class)
public class VkrIntroActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The torch asserts read camera "0" from this same manager.
     */
    private final CameraManager cameraManager = app.getSystemService(CameraManager.class);

    @Before
    public void addFlashlight() {
        // The flash feature and a camera with id "0" are both needed for the flashlight slides and
        // actions.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    @Test
    public void startSlideShowsTheDemoMappingsHelp_andSkipCompletesTheIntro() {
        VkrIntroActivity intro = start(new Intent());
        // Starting the intro must already have stored the demo mapping under device state 0.
        assertNotNull(LocalMappings.getMappingWithStateAndActionName(intro, 0, "Flashlight: On/Off"));
        assertEquals(0, pager(intro).getCurrentItem());
        View slide = currentSlide(intro);
        // The colour is packed ARGB with full alpha (0xFF).
        assertEquals(0xFF4B8ACC, ((ColorDrawable) slide.getBackground()).getColor());
        assertEquals("↑↑↓↓", ((TextView) slide.findViewById(R.id.speechBubbleText)).getText().toString());
        String text = ((TextView) slide.findViewById(R.id.text)).getText().toString();
        // The text is passed as the message, so a failure shows what was actually displayed.
        assertTrue(text, text.startsWith("Double click volume up followed by double click volume down to flashlight") && text.endsWith("\n\nLet's set it up!"));

        assertFalse(VkrAppInterfaceImpl.isVkrIntroCompleted(app));
        intro.findViewById(com.github.appintro.R.id.skip).performClick();
        assertTrue(VkrAppInterfaceImpl.isVkrIntroCompleted(app));
        assertMainScreenOpens(intro);
    }

    @Test
    public void testSlideMovesOnOnlyAfterTheFlashlightWentOnThenOff_andTheLastSlideCompletesTheIntro() {
        // As on the return from the device settings: the intro opens on the test slide
        VkrIntroActivity intro = start(new Intent().putExtra("slideIndex", 2));
        // Next begins hidden on the test slide.
        View next = intro.findViewById(com.github.appintro.R.id.next);
        assertEquals(2, pager(intro).getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());

        // An Off that comes before any On must not count. Only On followed by Off unlocks Next.
        execute("Flashlight: Off");
        execute("Flashlight: On");
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        // performClick still reaches an invisible view, so staying on slide 2 shows that the slide
        // itself holds the user back.
        next.performClick();
        assertEquals(2, pager(intro).getCurrentItem());
        execute("Flashlight: Off");
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(3, pager(intro).getCurrentItem());

        next.performClick();
        assertEquals(4, pager(intro).getCurrentItem());
        // Reaching the last slide (index 4) marks the intro completed even before any click.
        assertTrue(VkrAppInterfaceImpl.isVkrIntroCompleted(app));
        // The last slide has no Done button; tapping the slide opens the main screen instead.
        assertEquals(View.GONE, intro.findViewById(com.github.appintro.R.id.done).getVisibility());
        currentSlide(intro).performClick();
        assertMainScreenOpens(intro);
    }

    @Test
    public void testSlideTurnsOffAFlashlightTurnedOnElsewhere_andSkipFollowsTheIntent() throws Exception {
        // With allowSkip false, the skip button is GONE.
        Intent intent = new Intent(app, VkrIntroActivity.class).putExtra("slideIndex", 2).putExtra("allowSkip", false);
        ActivityController<VkrIntroActivity> controller = Robolectric.buildActivity(VkrIntroActivity.class, intent).setup();
        assertEquals(View.GONE, controller.get().findViewById(com.github.appintro.R.id.skip).getVisibility());
        controller.pause();
        // The torch goes on while the intro is paused, as from another app.
        cameraManager.setTorchMode("0", true);
        controller.resume();
        // Resuming on the test slide turns the torch back off.
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void pauseMusicOnTheTestSlide_andLeavingBeforeTheRecheck() {
        // One active playback with media usage and music content counts as music playing.
        shadowOf(app.getSystemService(AudioManager.class)).setActivePlaybackConfigurationsFor(List.of(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()), true);
        Intent intent = new Intent(app, VkrIntroActivity.class).putExtra("slideIndex", 2);
        ActivityController<VkrIntroActivity> controller = Robolectric.buildActivity(VkrIntroActivity.class, intent).setup();
        // Up to 20 s of delayed work runs before the button is read.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Button pauseMusic = currentSlide(controller.get()).findViewById(R.id.button);
        assertEquals("Pause music", pauseMusic.getText().toString());
        pauseMusic.performClick();
        // The player keeps playing: the re-check 750 ms later asks again
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, pauseMusic.getVisibility());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // Music still plays after the re-check, so the button comes back.
        assertEquals(View.VISIBLE, pauseMusic.getVisibility());
        pauseMusic.performClick();
        // This destroys the activity after the second click and before its 750 ms re-check. Idling
        // past that time must not fail the test.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void typeWritersAnimatingTogetherBothFinish() {
        VkrIntroActivity intro = start(new Intent());
        List<String> done = new ArrayList<>();
        // Two views animate at once. Both listeners must fire, in the order the animations were
        // started.
        for (String text : List.of("Hello", "World")) {
            TypeWriterView view = new TypeWriterView(intro);
            view.setWithMusic(false);
            view.setAnimationDoneListener(() -> done.add(text));
            view.animateText(text);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("Hello", "World"), done);
    }

    private VkrIntroActivity start(Intent intent) {
        // setClass lets callers pass a bare Intent that carries only extras.
        VkrIntroActivity intro = Robolectric.buildActivity(VkrIntroActivity.class, intent.setClass(app, VkrIntroActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return intro;
    }

    private static ViewPager pager(VkrIntroActivity intro) {
        return intro.findViewById(com.github.appintro.R.id.view_pager);
    }

    private static View currentSlide(VkrIntroActivity intro) {
        // The resumed fragment is the slide on screen. If none is resumed, this throws.
        for (Fragment slide : intro.getSupportFragmentManager().getFragments()) if (slide.isResumed()) return slide.getView();
        throw new AssertionError("no slide resumed");
    }

    /** Runs the action as the volume key response does, which sends the executed broadcast. */
    private void execute(String actionName) {
        ActionExecutor.execute(app, LocalActions.fromName(actionName, null, null));
        // Idling delivers the executed broadcast before the slide is checked.
        ShadowLooper.idleMainLooper();
    }

    private void assertMainScreenOpens(VkrIntroActivity intro) {
        assertTrue(intro.isFinishing());
        // This takes the started intent off the queue.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VkrMainActivity.class.getName(), started.getComponent().getClassName());
    }
}
