/*
 * Hosts the app's main screen: a side drawer, an app-specific fragment loaded by reflection, and a
 * footer whose switch turns volume-key mappings on or off for this app. onCreate force-stops
 * master services that report a version below 1, sends the user to the intro if it is not
 * completed, builds the drawer and fragment, and starts the ad consent check. Each onResume builds
 * new VkrStatus, VkrAppsInterface, VkrSharedPreferences and DeviceState objects from one
 * app-package list and wires them into the footer, and onPause destroys them. Footer clicks and
 * the status and device-state callbacks all end in syncVkrFooter, which redraws the switch and
 * mapping list from the current state.
 */
package com.mibenex.volumekeyresponse.vkrbaseapp;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.volumekeyresponse.DeviceState;
import com.mibenex.volumekeyresponse.LocalMappings;
import com.mibenex.volumekeyresponse.R;
import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;
import com.mibenex.volumekeyresponse.VkrAppList;
import com.mibenex.volumekeyresponse.VkrAppsInterface;
import com.mibenex.volumekeyresponse.VkrMapping;
import com.mibenex.volumekeyresponse.VkrMappings;
import com.mibenex.volumekeyresponse.VkrServiceManager;
import com.mibenex.volumekeyresponse.VkrSharedPreferences;
import com.mibenex.volumekeyresponse.VkrStatus;
import com.mibenex.volumekeyresponse.VkrUtils;
import com.mibenex.volumekeyresponse.databinding.ActivityVkrMainBinding;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VkrMainActivity extends AppCompatActivity {
    private ActivityVkrMainBinding binding;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Recreated in onResume and destroyed in onPause; read by syncVkrFooter and the footer
     * callbacks.
     */
    private VkrStatus vkrStatus;
    private VkrAppsInterface vkrAppsInterface;
    private VkrSharedPreferences vkrSharedPreferences;
    private DeviceState deviceState;
    /**
     * Guards the Mobile Ads initialization, which can be reached from the consent callback and
     * directly from initAds.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled=new AtomicBoolean(false);
    /**
     * Last rating from the rating dialog, rounded, put into the feedback email subject.
     */
    private int lastRating=0;
    private ConsentInformation consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A short-lived interface used only for the version check, separate from the field built
        // in onResume; it is destroyed right after.
        final VkrAppsInterface vkrAppsInterface=new VkrAppsInterface(this);
        final int VKR_VERSION_OF_MASTER=vkrAppsInterface.getVkrVersionOfMaster();
        // Force-stops only when the master reports a version below 1 other than -1: a version of 0
        // stops all services, while -1 or 1 and higher leaves them running.
        if (1>VKR_VERSION_OF_MASTER && VKR_VERSION_OF_MASTER!=-1) {
            vkrAppsInterface.forceStopAllVkrServices();
            MibenexUtils.log(String.format("Old VKR version-service force stopped, %s->%s", VKR_VERSION_OF_MASTER,1));
        }
        vkrAppsInterface.destroy();
        // finish() does not end this method, so the layout below is still inflated for the closing
        // activity.
        if (!VkrAppInterfaceImpl.isVkrIntroCompleted(this)&& !getResources().getBoolean(R.bool.disableVkrIntro)) {
            VkrIntroActivity.start(this,getResources().getBoolean(R.bool.intro_allowSkip));
            finish();
        }
        binding= ActivityVkrMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupSideMenu();
        try {
            // The fragment class is found by name under the package name and needs a public
            // no-argument constructor; any failure is logged and the main area gets no fragment.
            String volumeKeyResponseImplFragmentFullName=getPackageName()+".VkrMainFragment";
            Fragment volumeKeyResponseImplFragment=(Fragment) Class.forName(volumeKeyResponseImplFragmentFullName).newInstance();
            MibenexUtils.setOnlyFragment(this,binding.mainFragment.getId(),volumeKeyResponseImplFragment);
        }
        catch (Exception e) {
            MibenexUtils.log("Implement VkrMainFragment!");
        }
        initAds();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, since setupVkrForThisApp passes its extras on to the master
        // request.
        setIntent(intent);
    }

    /**
     * Asks the consent platform for fresh status and shows the form if required. Ads are
     * initialized once consent allows requests, either from this session's result or from consent
     * saved earlier.
     */
    void initAds() {
        ConsentRequestParameters params=new ConsentRequestParameters.Builder()
                .build();
        consentInformation= UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        loadAndShowError -> {
                            if (loadAndShowError != null)
                                // Consent gathering failed.
                                MibenexUtils.log(String.format("%s: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                            // Checked after the form even when it reported an error, since consent
                            // from an earlier session may still allow ads.
                            if (consentInformation.canRequestAds())
                                initializeMobileAdsSdk();
                        }
                ),
                requestConsentError -> MibenexUtils.log(String.format("%s: %s",
                        requestConsentError.getErrorCode(),
                        requestConsentError.getMessage())));

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds())
            initializeMobileAdsSdk();
    }

    private void initializeMobileAdsSdk() {
        // getAndSet lets only the first caller proceed, even if both consent paths report that ads
        // may be requested.
        if (isMobileAdsInitializeCalled.getAndSet(true))
            return;
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One package list feeds all four helpers so they agree on the app group; the list itself
        // is destroyed once they are built.
        VkrAppList vkrAppList=new VkrAppList(this);
        vkrStatus=new VkrStatus(this,vkrAppList.getVkrAppPackages());
        vkrAppsInterface=new VkrAppsInterface(this,vkrAppList.getVkrAppPackages());
        vkrSharedPreferences=new VkrSharedPreferences(this,vkrAppList.getVkrAppPackages());
        vkrAppList.destroy();
        deviceState=new DeviceState(this);
        // Observers are added to the new objects on each resume; the previous objects were
        // destroyed in onPause.
        setupVkrFooter(vkrStatus,vkrAppsInterface,vkrSharedPreferences,deviceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the helpers built in onResume; they are rebuilt on the next resume.
        vkrStatus.destroy();
        vkrAppsInterface.destroy();
        vkrSharedPreferences.destroy();
        deviceState.destroy();
    }

    public void hideVkrFooter(boolean hide) {
        binding.vkrFooter.setVisibility(hide?View.GONE:View.VISIBLE);
    }

    private void setupVkrFooter(final VkrStatus vkrStatus, final VkrAppsInterface vkrAppsInterface, final VkrSharedPreferences vkrSharedPreferences, final DeviceState deviceState) {
        // With the footer disabled by resource, none of the listeners or observers below are set
        // up.
        if (!getResources().getBoolean(R.bool.showVkrFooterOnMainPage)) {
            hideVkrFooter(true);
            return;
        }
        binding.useVolumeKeysSwitch.setTrackTintList(ColorStateList.valueOf(Color.LTGRAY));
        binding.useVolumeKeysSwitch.setThumbTintList(ColorStateList.valueOf(Color.DKGRAY));
        binding.volumeMappingsText.setTypeface(getResources().getFont(R.font.roboto_regular_vkr_arrows));
        // A switch toggles itself before click listeners run, so isOn is the state the user asked
        // for; it is flipped back and later set by syncVkrFooter from the real outcome. Example:
        // the switch is off and gets tapped, so isOn is true. The switch returns to off and setup
        // runs. It turns on only if a master and at least one mapping now exist.
        binding.useVolumeKeysSwitch.setOnClickListener(v->{
            boolean isOn=binding.useVolumeKeysSwitch.isChecked();
            binding.useVolumeKeysSwitch.setChecked(!isOn);
            if (isOn)
                setupVkrForThisApp(vkrStatus,vkrAppsInterface,vkrSharedPreferences,deviceState);
            else
                destroyVkrForThisApp(vkrAppsInterface);
            syncVkrFooter(deviceState);
        });
        binding.mappingsHelp.setOnClickListener(v->{
            // Shows help for the mappings of the current device state, or the reason none apply
            // when the list is empty.
            ArrayList<VkrMapping> mappings=LocalMappings.getMappingsWithState(this,deviceState.getCurrent());
            String help= mappings.size()==0?VkrUtils.getNoMappingsReason(VkrMainActivity.this, deviceState.getCurrent()):VkrUtils.getMappingsHelp(this,mappings,true,false);
            MibenexUtils.showHeadsUpDialog(this,help,()->{});
        });
        syncVkrFooter(deviceState);
        // Status changes, media changes and sound-recording start and stop all redraw the footer.
        vkrStatus.registerObserver(current -> syncVkrFooter(deviceState));
        deviceState.addMediaChangeCallback(()->syncVkrFooter(deviceState));
        deviceState.addSoundRecStartCallback(()->syncVkrFooter(deviceState));
        deviceState.addSoundRecStopCallback(()->syncVkrFooter(deviceState));
    }

    private void syncVkrFooter(DeviceState deviceState) {
        // The switch is on only when some master service runs and this app has at least one local
        // mapping.
        boolean vkrAppFuncEnabled=vkrStatus.getCurrent()!=VkrStatus.NO_MASTER;
        boolean vkrMappingsFuncEnabled=vkrAppFuncEnabled && LocalMappings.getAll(this).size()>0;
        binding.useVolumeKeysSwitch.setChecked(vkrMappingsFuncEnabled);
        binding.volumeMappingsText.setVisibility(vkrMappingsFuncEnabled?View.VISIBLE:View.GONE);
        if (vkrMappingsFuncEnabled) {
            // The list text is hidden when no mapping matches the current device state, even
            // though the switch is on.
            if (getCurrentStateMappingsPresentation(deviceState).length()==0)
                binding.volumeMappingsText.setVisibility(View.GONE);
            else
                binding.volumeMappingsText.setText(getCurrentStateMappingsPresentation(deviceState));
        }
        // INVISIBLE rather than GONE keeps the help icon's space, so the footer does not shift.
        binding.mappingsHelp.setVisibility(binding.useVolumeKeysSwitch.isChecked()?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Linear search by action name; returns -1 when absent, which sorts such mappings ahead of
     * every default.
     */
    private int indexOfMappingWithName(List<VkrMapping> mappings,String actionName) {
        for (int i=0;i<mappings.size();i++)
            if (mappings.get(i).getActionName().equals(actionName))
                return i;
        return -1;
    }

    private String getCurrentStateMappingsPresentation(DeviceState deviceState) {
        ArrayList<VkrMapping> mappings=LocalMappings.getMappingsWithState(this,deviceState.getCurrent());
        List<VkrMapping> defaults= LocalMappings.getDefaults(this);
        // Orders mappings as in the default list: with defaults A, B, C and current mappings C, A,
        // the result is A then C.
        mappings.sort(Comparator.comparingInt(mapping -> indexOfMappingWithName(defaults, mapping.getActionName())));
        StringBuilder mapPresentation=new StringBuilder();
        for (VkrMapping mapping:mappings) {
            mapPresentation.append(String.format("%s - %s\n",mapping.getCommandArrowPresentation(),mapping.getActionName()));
        }
        // Each entry ends in a newline, so the last one is trimmed; with no entries the empty
        // string is returned, which syncVkrFooter treats as nothing to show.
        if (mapPresentation.length()==0)
            return "";
        return mapPresentation.substring(0,mapPresentation.length()-1);
    }

    private void setupVkrForThisApp(final VkrStatus vkrStatus, final VkrAppsInterface vkrAppsInterface, final VkrSharedPreferences vkrSharedPreferences, final DeviceState deviceState) {
        // Applies the preferred mappings before the intro check, so they are in place when the
        // user returns from the intro.
        LocalMappings.setMappingsToPreferredMappings(this,vkrAppsInterface);
        if (!VkrAppInterfaceImpl.isVkrIntroCompleted(this)) {
            VkrIntroActivity.start(this,true);
            return;
        }
        // A master is requested only when none runs; the service type comes from shared
        // preferences and the callback redraws the footer.
        if (vkrStatus.getCurrent()==VkrStatus.NO_MASTER)
            VkrServiceManager.newVkrMasterRequest_dialogVersion(this,getLifecycle(), vkrSharedPreferences.getPreferredServiceType(), vkrStatus, () -> syncVkrFooter(deviceState),getComponentName(),getIntent().getExtras());
    }
    private void destroyVkrForThisApp(final VkrAppsInterface vkrAppsInterface) {
        // Deletes this app's mappings, then stops all VKR services only if VkrMappings reports
        // none left.
        LocalMappings.deleteAll(this);
        VkrMappings vkrMappings=new VkrMappings(this);
        if (vkrMappings.getAll().isEmpty())
            vkrAppsInterface.forceStopAllVkrServices();
        vkrMappings.destroy();
    }

    private void setupSideMenu() {
        // The same description string is used for both opening and closing the drawer.
        actionBarDrawerToggle=new ActionBarDrawerToggle(this,binding.drawerLayout,R.string.nav_app_bar_open_drawer_description,R.string.nav_app_bar_open_drawer_description);
        binding.drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        hideIntroIfSpecified();
        binding.navigationView.setNavigationItemSelectedListener(item -> {
            // Closes the drawer before handling the item; an id without a branch here throws, so a
            // new menu item needs one.
            binding.drawerLayout.closeDrawer(GravityCompat.START,true);
            int id=item.getItemId();
            if (id==R.id.item_settings)
                LocalAndVkrSettingsActivity.start(this,true);
            else if (id==R.id.item_volume_keys)
                VkrIntroActivity.start(this,true);
            else if (id==R.id.item_rate_app)
                showRatingDialog(0);
            else if (id==R.id.item_more_vkr_apps) {
                MoreAppsActivity.start(this);
            }
            else
                throw new RuntimeException("Dead end");
            return true;
        });
    }

    private void hideIntroIfSpecified() {
        // Hides the intro entry when the intro is disabled, matching the skip in onCreate.
        if (getResources().getBoolean(R.bool.disableVkrIntro))
            binding.navigationView.getMenu().findItem(R.id.item_volume_keys).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Lets the drawer toggle handle the home button first.
        if (actionBarDrawerToggle.onOptionsItemSelected(item))
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before leaving the activity.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START))
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    private void setupRatingDialog() {
        showRatingDialog(4);    //four default sessions
    }
    private void showRatingDialog(int sessions) {
        // The threshold-cleared callback opens this app's store page and closes the dialog; the
        // feedback form emails the version info, the text and the last rating.
        RatingDialog.Builder b=new RatingDialog.Builder(this)
                .threshold(4)
                .title("How do you like it?")
                .onThresholdCleared((RatingDialog ratingDialog,float rating,boolean thresholdCleared)->{
                    MibenexUtils.openAppOnPlayStore(this,getPackageName(),false);
                    ratingDialog.dismiss();
                })
                .onRatingChanged(((rating,thresholdCleared)->lastRating=Math.round(rating)))
                .formHint("What would make this 5 stars?")
                .onRatingBarFormSumbit(feedback->{
                    final String message=MibenexUtils.getFormattedVersionInfo(this)+"\n"+feedback;
                    MibenexUtils.sendEmail(this,"feedback@mail.example",String.format("%s feedback (%s)",MibenexUtils.getAppName(this),lastRating),message);
                    MibenexUtils.log("Feedback:" + message);
                });
        // Zero leaves the builder's session setting untouched.
        if (sessions!=0)
            b.session(sessions);
        b.build().show();
    }
}
