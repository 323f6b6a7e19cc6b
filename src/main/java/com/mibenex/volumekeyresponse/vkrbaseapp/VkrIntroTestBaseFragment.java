/*
 * Runs an intro slide in which the user tries a demo volume-key mapping before moving on.
 * Subclasses call doLayout with one of the protected layout constants. Each call stores the layout
 * and its optional text, then clears leftover callbacks and the help button. It then shows
 * instructions, a prompt to put the device into the state the demo mapping needs, or the final
 * layout that unlocks the next slide. The stored layout and text are shared state: a window-focus
 * listener added in onResume and a tap on the root view in the fix-state prompt both replay them,
 * so the screen is re-checked whenever the user comes back. One Handler carries both the delayed
 * help button and the pause-music re-check, so clearing it cancels both.
 */
package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.appintro.SlidePolicy;
import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.DeviceState;
import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrMapping;
import com.mibenex.volumekeyresponse.VkrNotificationListenerService;
import com.mibenex.volumekeyresponse.VkrServiceManager;
import com.mibenex.volumekeyresponse.VkrStatus;
import com.mibenex.volumekeyresponse.VkrUtils;
import com.mibenex.volumekeyresponse.databinding.FragmentVkrIntroTestBinding;

public class VkrIntroTestBaseFragment extends Fragment implements SlidePolicy {
    /**
     * Layouts a subclass may request; FIX_INIT_STATE_LAYOUT is internal and is handled like
     * LAYOUT0, which re-checks the device state.
     */
    protected static final int LAYOUT0=0, LAYOUT1=1, LAYOUT2=2;
    private static final int FIX_INIT_STATE_LAYOUT=3;
    /**
     * Milliseconds (10 s) after the instruction text finishes animating before the help button
     * appears, if the slide is still in LAYOUT0.
     */
    private static final long NOTHING_HAPPENS_TIME=10000;
    /**
     * Together with prevLayoutText, remembers what doLayout last showed so the focus listener, the
     * fix-state tap and the pause re-check can replay it.
     */
    private int currentLayout=LAYOUT0;
    @Nullable
    private String prevLayoutText;
    @Nullable
    private ViewTreeObserver.OnWindowFocusChangeListener onWindowFocusChangeListener=null;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; pending work is cancelled with removeCallbacksAndMessages(null).
     */
    private final Handler nothingHappensHandler=new Handler();
    /**
     * Set only by allowNextSlide and never cleared here, so once LAYOUT2 has been shown this
     * instance keeps letting the user advance.
     */
    private boolean allowNextSlide=false;

    /**
     * Valid only between onCreateView and onDestroyView; protected so subclasses can reach the
     * views.
     */
    protected FragmentVkrIntroTestBinding binding;

    public VkrIntroTestBaseFragment() {

    }

    @Override
    public boolean isPolicyRespected() {
        // AppIntro asks this before moving forward; it stays false until LAYOUT2 runs.
        return allowNextSlide;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding=FragmentVkrIntroTestBinding.inflate(inflater,container,false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view; any access to binding after this point fails.
        binding=null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MibenexUtils.stepAwayFromExtremeVolume(requireContext(),AudioManager.STREAM_MUSIC,false);
        ((VkrIntroActivity) requireActivity()).showNextButton(allowNextSlide);
        // Paired with destroyUpdateLayoutOnNotificationDismissed in onPause.
        setupUpdateLayoutOnNotificationDismissed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending help-button and re-check callbacks and the focus listener must go before the
        // view is reused, or they could act on a paused slide.
        destroyNothingHappensSupport();
        destroyUpdateLayoutOnNotificationDismissed();
        // Calls init() on the text view and hides the help button, so leftovers from this visit
        // are not shown next time.
        binding.text.init();
        binding.button.setVisibility(View.GONE);
    }

    /**
     * Stores the layout and text first, because later replays read the fields. A null text picks
     * each layout's default: the demo instructions for LAYOUT0, "..." for LAYOUT1 and intro_test2
     * for LAYOUT2. Unknown numbers only clear the screen.
     */
    protected void doLayout(final int currentLayout, @Nullable final String prevLayoutText) {
        this.currentLayout=currentLayout;
        this.prevLayoutText=prevLayoutText;
        prepareForLayout();
        switch (this.currentLayout) {
            case LAYOUT0:
            // The fix-state layout falls through to LAYOUT0, so a replay re-checks the device
            // state from scratch.
            case FIX_INIT_STATE_LAYOUT:
                doLayout0();
                break;
            case LAYOUT1:
                binding.text.animateText(prevLayoutText==null?"...":prevLayoutText);
                break;
            case LAYOUT2:
                // Unlocks the next slide before the text animates, so the next button shows right
                // away.
                allowNextSlide();
                binding.text.animateText(prevLayoutText==null?getResources().getText(R.string.intro_test2):prevLayoutText);
                break;
            default:
                //do nothing
        }
    }

    protected void doLayout(final int currentLayout) {
        doLayout(currentLayout,null);
    }


    protected DeviceState deviceState() {
        return ((VkrIntroActivity) requireActivity()).deviceState;
    }

    /**
     * Cancels pending help and re-check callbacks, hides the button and removes the root tap
     * handler, so nothing from the previous layout carries into the next.
     */
    private void prepareForLayout() {
        destroyNothingHappensSupport();
        binding.button.setVisibility(View.GONE);
        binding.getRoot().setOnClickListener(null);
    }

    private void doLayout0() {
        // Resets to LAYOUT0 first; fixInitStateLayout switches it back to FIX_INIT_STATE_LAYOUT
        // when the device is not in the demo mapping's state, for example music playing while the
        // mapping expects idle.
        this.currentLayout=LAYOUT0;
        final int INIT_STATE=getRequiredInitState();
        if (deviceState().getCurrent()!=INIT_STATE)
            fixInitStateLayout(INIT_STATE);
        else {
            // The help-button timer is armed only in the ready state, and it starts once the
            // instructions finish animating.
            setupNothingHappensSupport();
            //show instructions
            String text=prevLayoutText==null?getLayout0Text():prevLayoutText;
            binding.text.animateText(text);
        }
    }

    private int getRequiredInitState() {
        // Looks up the demo mapping from the state and action name in resources and returns the
        // device state it belongs to; a missing mapping throws.
        VkrMapping vkrMapping=LocalMappings.getMappingWithStateAndActionName(requireContext(),getResources().getInteger(R.integer.intro_demoActionState),getResources().getString(R.string.intro_demoActionName));
        if (vkrMapping==null)
            throw new RuntimeException("Fix demo-mapping details in res.");
        return vkrMapping.getDeviceState();
    }

    private String getLayout0Text() {
        VkrMapping vkrMapping=LocalMappings.getMappingWithStateAndActionName(requireContext(),getResources().getInteger(R.integer.intro_demoActionState),getResources().getString(R.string.intro_demoActionName));
        // Joins the first paragraph, the mapping's help with HTML tags stripped and a closing line
        // with the Go string; returns "error" when the lookup gives null.
        return vkrMapping==null?"error":getLayout0FirstParagraph()+MibenexUtils.stripHtmlTags(VkrUtils.getMappingsHelp(requireContext(),MibenexUtils.newList(vkrMapping),true,true))+"\n\n - "+getString(R.string.Go)+"!";
    }

    private String getLayout0FirstParagraph() {
        String text=getResources().getString(R.string.intro_test1)+"\n\n";
        // Unless the activity reports a return from device settings, the text goes through the
        // helper with the "! " marker, so one resource string serves both cases.
        if (!((VkrIntroActivity) requireActivity()).wasReturnedFromDeviceSettings())
            text=MibenexUtils.stripSubstringAndEverythingBefore(text,"! ");
        return text;
    }

    private void setupUpdateLayoutOnNotificationDismissed() {
        // Replays the current layout each time the window regains focus, such as after the
        // notification shade or a dialog closes, so the state check and text catch up with what
        // the user did meanwhile.
        onWindowFocusChangeListener=hasFocus -> {
            if (hasFocus)
                doLayout(currentLayout,prevLayoutText);
        };
        requireView().
                getViewTreeObserver().
                addOnWindowFocusChangeListener(onWindowFocusChangeListener);
    }

    private void destroyUpdateLayoutOnNotificationDismissed() {
        // Wrapped in justTry because requireView throws IllegalStateException when the fragment
        // has no view.
        MibenexUtils.justTry(()->requireView().
                getViewTreeObserver().
                removeOnWindowFocusChangeListener(onWindowFocusChangeListener));
    }

    private void fixInitStateLayout(final int INIT_STATE) {
        currentLayout=FIX_INIT_STATE_LAYOUT;
        // A tap anywhere replays the layout; since the stored layout is the fix-state one,
        // doLayout0 checks the device state again.
        binding.getRoot().setOnClickListener(v -> doLayout(currentLayout,prevLayoutText));
        // If none of the branches matches, no text is animated.
        if (deviceState().getCurrent()==DeviceState.OTHER)
            binding.text.animateText(getLayout0FirstParagraph()+"First you need to end the call.");
        else if (INIT_STATE==DeviceState.MUSIC && deviceState().getCurrent()==DeviceState.IDLE)
            playMusicLayout();
        else if (INIT_STATE == DeviceState.IDLE && deviceState().getCurrent() == DeviceState.MUSIC)
            pauseMusicLayout();
        else if (deviceState().getCurrent()==DeviceState.SOUNDREC)
            binding.text.animateText(getLayout0FirstParagraph()+getString(R.string.intro_test_stopSoundRec));
    }

    private void pauseMusicLayout() {
        binding.text.animateText(getLayout0FirstParagraph()+getString(R.string.intro_test_pauseMusic));
        // The pause button appears only after the prompt finishes animating.
        binding.text.setAnimationDoneListener(() -> {
            binding.button.setText("Pause music");
            binding.button.setOnClickListener(v -> {
                MibenexUtils.mediaPause(requireContext(),VkrNotificationListenerService.class);
                // Waits 750 ms after pausing the media before re-checking, so the device state has
                // time to change. On the help-button handler, so leaving the slide cancels it.
                nothingHappensHandler.postDelayed(()-> doLayout(currentLayout,prevLayoutText),750);
            });
            binding.button.setVisibility(View.VISIBLE);
        });
    }

    private void playMusicLayout() {
        // No button here; the user starts playback, and the focus listener or a root tap
        // re-checks.
        binding.text.animateText(getLayout0FirstParagraph()+getString(R.string.intro_test_playMusic));
    }

    private void specialFix() {
        Intent intent=requireActivity().getIntent();
        // Copies the activity's intent extras and sets slideIndex to 2, then hands this bundle and
        // the activity's component name to the master request started from the dialog.
        Bundle b=new Bundle(intent.getExtras());
        b.putInt("slideIndex",2);
        MibenexUtils.showDialog(new AlertDialog.Builder(requireContext())
                .setMessage("Some devices need a special fix, wanna try it?")
                .setPositiveButton("Fix!",(dialog,which)->{
                    // Requests the accessibility master with an empty completion callback.
                    VkrServiceManager.newVkrMasterRequest_dialogVersion(requireContext(), getLifecycle(), VkrStatus.ACCESSIBILITY_MASTER, ((VkrIntroActivity) requireActivity()).vkrStatus, () -> {

                    },requireActivity().getComponentName(),b);
                })
                .setNegativeButton("Try again",(dialog,which)->{

                })
                .create());
    }

    private void reportNotWorking() {
        // Try again just dismisses; Report not working sends a report email through VkrUtils.
        MibenexUtils.showDialog(new AlertDialog.Builder(requireContext())
                .setMessage(getResources().getText(R.string.ouch_too_bad_not_working_headsup))
                .setPositiveButton("Try again",null)
                .setNegativeButton("Report not working",(dialog,which)->{
                    VkrUtils.sendReportNotWorkingEmail(requireContext());
                })
                .create());
    }

    private void setupNothingHappensSupport() {
        // Clears any earlier timer so only one delayed help callback is pending.
        nothingHappensHandler.removeCallbacksAndMessages(null);
        binding.button.setOnClickListener((v)->{
            // The same button offers the special fix when the accessibility master is not the
            // current service, and the not-working report otherwise.
            if (((VkrIntroActivity) requireActivity()).vkrStatus.getCurrent()!=VkrStatus.ACCESSIBILITY_MASTER)
                specialFix();
            else
                reportNotWorking();
        });
        binding.text.setAnimationDoneListener(()-> {
            // Re-armed on every finished animation, so the 10 s are counted from the end of the
            // latest text.
            nothingHappensHandler.removeCallbacksAndMessages(null);
            nothingHappensHandler.postDelayed(()->{
                // Checked when the timer fires because the layout may have changed during the
                // wait.
                if (isNothingHappensSupportRelevant()) {
                    binding.button.setText(getText(R.string.intro_test_nothingHappens));
                    binding.button.setVisibility(View.VISIBLE);
                }
            }, NOTHING_HAPPENS_TIME);
        });
    }

    private void destroyNothingHappensSupport() {
        nothingHappensHandler.removeCallbacksAndMessages(null);
    }

    private void allowNextSlide() {
        allowNextSlide=true;
        ((VkrIntroActivity) requireActivity()).showNextButton(true);
    }

    private boolean isNothingHappensSupportRelevant() {
        return currentLayout==LAYOUT0;
    }
}
