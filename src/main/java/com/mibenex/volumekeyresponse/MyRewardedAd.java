/*
 * Asks the user, through a dialog, to either watch a rewarded ad or buy the paid version, and
 * loads the ad while the dialog is open. The positive button stays disabled until the load
 * finishes. After a successful load, a tap hides the dialog and shows the ad, and afterAdWasShown
 * runs once the ad is dismissed. After a failed load, the button is re-enabled as a retry that
 * calls loadAd again with the same button.
 */
package com.mibenex.volumekeyresponse;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mibenex.maselutils.MibenexUtils;
import com.mibenex.maselutils.Wrapper;

public class MyRewardedAd
{
    public static void showAdOrProDialog(Activity context, Runnable afterAdWasShown, Runnable buyProInstead)
    {
        //show dialog, ad is loaded in behind it while user reads message.
        AlertDialog adRequiredDialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.icon_info)
                .setTitle(" ")
                .setMessage("An ad is required before your new mapping is saved.")
                .setPositiveButton("Show ad (loading...)", (dialog, which) ->
                {
                    //set in loadAd method
                })
                .setNeutralButton("Remove ads forever (1 time payment)", (dialog, which) ->
                {
                    // The neutral button keeps AlertDialog's default handling, so the dialog
                    // closes on tap; nothing here cancels the ad load started below.
                    buyProInstead.run();
                }).create();

        MibenexUtils.showDialog(adRequiredDialog);

        int buttonType = DialogInterface.BUTTON_POSITIVE;
        // getButton is read only after the dialog is shown, because AlertDialog creates its
        // buttons at that point and returns null before.
        loadAd(context, afterAdWasShown, adRequiredDialog.getButton(buttonType));
    }

    private static void loadAd(Activity context, Runnable afterAdWasShown, Button showAdButton)
    {
        showAdButton.setText("Show ad (loading...)");
        showAdButton.setEnabled(false);

        String myAdUnitId = "YOUR_AD_UNIT_ID";
        // The load is asynchronous: this method returns with the button disabled, and one of the
        // callbacks below later enables it.
        RewardedAd.load(context, myAdUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Code to be executed when the rewarded ad fails to load.
                        MibenexUtils.log(String.format("Ad failed to load, %s", loadAdError));

                        showAdButton.setEnabled(true);
                        showAdButton.setText("Show ad (error, try again)");
                        // Setting a listener on the Button replaces the dialog's own click
                        // handling, so the tap does not dismiss the dialog; loadAd first disables
                        // the button again, which blocks repeated taps while loading.
                        showAdButton.setOnClickListener(v ->
                        {
                            loadAd(context, afterAdWasShown, showAdButton);
                        });
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        // Code to be executed when an ad finishes loading.
                        MibenexUtils.log("Ad was loaded");

                        showAdButton.setEnabled(true);
                        showAdButton.setText("Show ad");
                        showAdButton.setOnClickListener(v ->
                        {
                            // Wrapper holds the flag because the reward lambda may only capture
                            // effectively final locals, so the lambda changes the field instead.
                            Wrapper<Boolean> earnedRewardWrapper = new Wrapper<>(false);
                            // Closed explicitly because the button's own listener bypasses the
                            // dialog's automatic dismissal.
                            MibenexUtils.hideDialog();

                            // Registered before show so the dismissal callback is already in place
                            // when the ad closes.
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    afterAdWasShown.run();
                                }
                            });
                            ad.show(context, rewardItem ->
                            {
                                earnedRewardWrapper.obj = true;
                            });
                        });
                    }
                });
    }
}
