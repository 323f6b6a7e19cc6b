/*
 * Shows the main screen: a two-tab pager with Idle and Media pages, plus an enable-service text
 * that is visible only while the service status is NO_MASTER. Tapping that text opens a service
 * request dialog. onResume builds VkrStatus, VkrSharedPreferences and ProManager, and onPause
 * destroys them. Those objects therefore live only while the fragment is resumed, and a fresh set,
 * with a fresh status observer, is made on each resume. The view binding is valid only between
 * onCreateView and onDestroyView, where it is cleared.
 */
package com.mibenex.almightyvolumekeys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mibenex.almightyvolumekeys.databinding.FragmentVkrMainBinding;
import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.PermissionUtils;
import com.mibenex.volumekeyresponse.VkrAppList;
import com.mibenex.volumekeyresponse.VkrServiceManager;
import com.mibenex.volumekeyresponse.VkrSharedPreferences;
import com.mibenex.volumekeyresponse.VkrStatus;

public class VkrMainFragment extends Fragment {

    private FragmentVkrMainBinding binding;
    private ProManager proManager;
    private VkrStatus vkrStatus;
    private VkrSharedPreferences vkrSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentVkrMainBinding.inflate(inflater, container, false);

        // Loads preference defaults from the local settings XML each time the view is created,
        // before any page reads them.
        MibenexUtils.setSharedPrefDefaultsFromXml(requireContext(), R.xml.local_settings);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionUtils.requestNotificationPermissionRequestPermissions(requireActivity());

        // The app list is needed only to obtain the package list that VkrStatus and
        // VkrSharedPreferences receive, so it is destroyed right after they are built.
        VkrAppList vkrAppList = new VkrAppList(requireContext());
        vkrStatus = new VkrStatus(requireContext(), vkrAppList.getVkrAppPackages());
        vkrSharedPreferences = new VkrSharedPreferences(requireContext(), vkrAppList.getVkrAppPackages());
        vkrAppList.destroy();

        setupEnableServiceText(vkrStatus, vkrSharedPreferences);

        // The callback reads the proManager field rather than a local, so it relies on the field
        // having been assigned by the time it runs.
        proManager = new ProManager(
                requireActivity(),
                newIsPro -> {
                    proManager.evaluateShowJustLostProDialog();
                    proManager.evaluateShowJustUnlockedProDialog();
                }
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the objects built in onResume; this relies on onResume having run first,
        // otherwise these fields are still null.
        vkrStatus.destroy();
        vkrSharedPreferences.destroy();
        proManager.destroy();
    }

    private void setupTabs() {
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        binding.viewPager.setAdapter(myPagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    private void setupEnableServiceText(VkrStatus vkrStatus, VkrSharedPreferences vkrSharedPreferences) {
        // The observer keeps the text's visibility in step with later status changes, and the
        // check below sets it right away for the current status.
        vkrStatus.registerObserver(newServiceStatus -> {
            boolean serviceIsSettingUp = newServiceStatus == VkrStatus.NO_MASTER;

            showEnableServiceText(serviceIsSettingUp);
        });

        boolean serviceIsSettingUp = vkrStatus.getCurrent() == VkrStatus.NO_MASTER;

        showEnableServiceText(serviceIsSettingUp);

        binding.textViewEnableVkr.setOnClickListener(view -> {
            // Uses the preferred service type and this activity's component and intent extras; the
            // completion callback is empty.
            VkrServiceManager.newVkrMasterRequest_dialogVersion(
                    requireContext(),
                    getLifecycle(),
                    vkrSharedPreferences.getPreferredServiceType(),
                    vkrStatus,
                    () -> {},
                    requireActivity().getComponentName(),
                    requireActivity().getIntent().getExtras()
            );
        });
    }

    private void showEnableServiceText(boolean serviceIsSettingUp) {
        if (serviceIsSettingUp) {
            binding.textViewEnableVkr.setVisibility(View.VISIBLE);
        } else {
            binding.textViewEnableVkr.setVisibility(View.GONE);
        }
    }

    static class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            // With this behavior, only the page currently shown is moved to the resumed state; the
            // other page stops at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new WhenIdleFragment();
                case 1: return new WhenMusicFragment();
                // Only positions 0 and 1 exist, matching getCount; any other position throws.
                default: throw new RuntimeException("Dead end");
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return "Idle";
                case 1: return "Media";
                default: throw new RuntimeException("Dead end");
            }
        }

        @Override
        public int getCount() { return 2; }
    }
}
