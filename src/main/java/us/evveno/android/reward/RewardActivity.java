/*
 * Runs a short rewarded-video flow: a start screen, a video step during which a Google Mobile Ads
 * rewarded ad is loaded and shown, and a success or failure screen, each drawn as a fragment by
 * showStep from the step field. The ad callbacks are static and reach the foreground instance
 * through activeInstance. Results that arrive while no instance is resumed are parked in
 * pendingReward or rewardPending and shown by onResume. An earned reward writes a key carrying the
 * reward's end date, plus a level code, to shared preferences.
 */
package us.evveno.android.reward;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;
import java.util.GregorianCalendar;

import rewardresources.RewardImages;
import rewardresources.RewardIds;
import rewardresources.RewardLayouts;
import rewardresources.RewardStrings;

import rewardscreens.RewardResultFragment;
import rewardscreens.RewardStartFragment;
import rewardscreens.RewardVideoFragment;

import util.AdConsent;
import util.Logger;
import util.PrefsHelper;

import us.evveno.android.CommonApplication;
import us.evveno.android.ads.AdUtils;

public class RewardActivity extends AppCompatActivity {
    /**
     * Static so the static callback classes can reach whichever instance is in the foreground; set
     * in onCreate and onResume, cleared in onPause.
     */
    private static RewardActivity activeInstance;
    /**
     * With rewardPending, holds a result that arrived while no instance was active, until onResume
     * shows it.
     */
    private static RewardItem pendingReward;
    /**
     * The loaded ad that has not been shown yet; it outlives activity recreation so that onCreate
     * or onResume can show it.
     */
    private static RewardedAd rewardedAd;
    private static boolean rewardPending;

    // 0 = start, 1 = video, 2 = rewarded, 3 = failed
    private int step;

    private void cancelRewardedAd() {
        CommonApplication.getEvents().trackEvent("reward", "reward_video_cancel", "cancel");
        rewardedAd = null;
    }

    private void showStep(String message) {
        final Fragment fragment;
        // Steps 2 and 3 reuse one result fragment, told apart by the image and message in its
        // arguments; any other step returns early and leaves the current screen in place.
        switch (step) {
            case 0 -> fragment = new RewardStartFragment();
            case 1 -> fragment = new RewardVideoFragment();
            case 2 -> {
                fragment = new RewardResultFragment();
                Bundle args = new Bundle();
                if (message != null)
                    args.putString("us.evveno.android.reward.extra.MESSAGE", message);
                args.putInt("us.evveno.android.reward.extra.IMAGE", RewardImages.successImage);
                fragment.K1(args);
            }
            case 3 -> {
                fragment = new RewardResultFragment();
                Bundle args = new Bundle();
                // A failure screen always gets a message: the one passed in, or the rewardFailed
                // string when it is null.
                if (message != null)
                    args.putString("us.evveno.android.reward.extra.MESSAGE", message);
                else
                    args.putString("us.evveno.android.reward.extra.MESSAGE", getString(RewardStrings.rewardFailed));
                args.putInt("us.evveno.android.reward.extra.IMAGE", RewardImages.failedImage);
                fragment.K1(args);
            }
            default -> {
                return; // nothing to display
            }
        }
        FragmentTransaction ft = F().l();
        ft.q(RewardIds.fragmentContainer, fragment, "rewardFragment");
        ft.t(0);
        ft.h();
    }

    private static void handleAdFailure() {
        RewardActivity activity = getActiveInstance();
        if (activity != null)
            activity.showFailedStep();
        else
            rewardPending = true;
    }

    private void showFailedStep() {
        step = 3;
        showStep(getString(RewardStrings.rewardFailed));
    }

    /**
     * The reward item is not displayed; the success screen gets only the success image and no
     * message.
     */
    private void showRewardedStep(RewardItem reward) {
        step = 2;
        showStep(null);
    }

    protected static void showAd(RewardedAd ad) {
        CommonApplication.getEvents().trackEvent("reward", "reward_video_play", "play");

        RewardActivity activity = getActiveInstance();

        // One object serves as both the full-screen callback and the earned-reward listener, so
        // its rewarded flag sees both events of this showing; the activity doubles as the context
        // it passes to handleReward.
        final RewardFullScreenCallback callback = new RewardFullScreenCallback(activity);
        ad.setFullScreenContentCallback(callback);
        ad.show(activity, callback);
        // A shown ad cannot be shown again, so it is no longer kept for a replay.
        rewardedAd = null;
    }

    private static void recordReward(Context context, RewardItem reward) {
        CommonApplication.getEvents().trackEvent("reward", "reward_video_success", "success");

        Date startTime;
        // The reward period starts at the date AdConsent has stored, or now if none is stored, and
        // lasts AdUtils.getRewardValue() days; a value of 3 gives an end three days after the
        // start, with GregorianCalendar.add carrying into the next month or year.
        if (AdConsent.isDateStored() && AdConsent.getStoredDate() != null) {
            startTime = AdConsent.getStoredDate();
        } else {
            startTime = new Date();
        }

        GregorianCalendar endTime = new GregorianCalendar();
        endTime.setTime(startTime);
        endTime.add(GregorianCalendar.DAY_OF_MONTH, AdUtils.getRewardValue());

        String key = "reward" + AdConsent.formatDate(endTime);

        SharedPreferences prefs = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        PrefsHelper.putRewardKey(ed, key);
        ed.putString("rwlv", AdConsent.getLevelCode());
        ed.apply();
        // Runs after apply, so the editor's changes are already visible in prefs even if the disk
        // write is still pending.
        AdConsent.markUpdated(prefs);

        RewardActivity activity = getActiveInstance();
        if (activity != null)
            activity.showRewardedStep(reward);
        else
            pendingReward = reward;
    }

    protected void loadAd() {
        String rewardedId = AdUtils.getRewardedUnitId();
        // With no unit id, no load starts and no callback follows, so the video step waits with no
        // ad.
        if (rewardedId != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            Log.i("Ads", "rewardedId: " + rewardedId);
            RewardedAd.load(this, rewardedId, adRequest, new RewardLoadCallback());
        }
    }

    public void onBackClick(View v) {
        boolean exit = false;
        switch (step) {
            // From the start or a result screen, Back leaves; from the video step it drops any
            // cached ad and falls back to step 0.
            case 0, 2, 3 -> exit = true;
            case 1 -> cancelRewardedAd();
        }
        if (exit)
            finish();
        else {
            step--;
            showStep(null);
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(RewardStrings.title);
        setContentView(RewardLayouts.activityReward);

        ActionBar ab = O();
        if (ab != null) {
            ab.s(true);
            ab.t(RewardImages.homeIndicator);
        }

        // The intent extra is read after the saved state, so it wins over the saved step even on
        // recreation.
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("us.evveno.android.reward.extra.STEP", step);
        }
        Intent intent = getIntent();
        if (intent.hasExtra("us.evveno.android.reward.extra.STEP"))
            step = intent.getIntExtra("us.evveno.android.reward.extra.STEP", 0);

        showStep(null);

        // Set here as well as in onResume, so the cached-ad check below and showAd find this
        // instance.
        activeInstance = this;
        if (step == 1 && rewardedAd != null) {
            showAd(rewardedAd);
        }

        // Opening at the start step records the level code under "rwlo"; recordReward writes it
        // under "rwlv" when a reward is earned.
        if (step == 0) {
            SharedPreferences prefs = PrefsHelper.getPreferences(this);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("rwlo", AdConsent.getLevelCode());
            ed.apply();
        }

        // On a fresh launch, a failure flagged during an earlier visit is dropped so that onResume
        // does not show it.
        if (rewardPending && savedInstanceState == null)
            rewardPending = false;
    }

    public void onNextClick(View v) {
        boolean exit = false;
        // From the start step, Next begins loading the ad and advances to the video step. From the
        // video step it gives up, shows the failure screen and skips the increment. From a result
        // screen it drops the cached ad and finishes.
        switch (step) {
            case 2, 3 -> exit = true;
            case 0 -> {
                CommonApplication.getEvents().trackEvent("reward", "reward_video_load", "load");
                loadAd();
            }
            case 1 -> {
                cancelRewardedAd();
                showFailedStep();
                return;
            }
        }
        if (exit) {
            rewardedAd = null;
            finish();
        } else {
            step++;
            showStep(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackClick(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so callbacks arriving from now on park their result in the
        // static fields.
        activeInstance = null;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        activeInstance = this;

        // Only one parked result is shown per resume, a reward before a failure.
        if (pendingReward != null) {
            showRewardedStep(pendingReward);
            pendingReward = null;
        } else if (rewardPending) {
            showFailedStep();
            rewardPending = false;
        }

        // Shows an ad that loaded while this instance was paused on the video step.
        if (step == 1 && rewardedAd != null) {
            showAd(rewardedAd);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("us.evveno.android.reward.extra.STEP", step);
    }

    static RewardActivity getActiveInstance() {
        return activeInstance;
    }

    static RewardItem getPendingReward() {
        return pendingReward;
    }

    static void setRewardedAd(RewardedAd rewardedAd) {
        RewardActivity.rewardedAd = rewardedAd;
    }

    static void notifyAdFailed() {
        handleAdFailure();
    }

    static void handleReward(Context context, RewardItem reward) {
        recordReward(context, reward);
    }

    @Override
    public void onBackPressed() {
        onBackClick(null);
    }

    /**
     * Static, so it holds no reference to an activity and works through activeInstance and the
     * static fields.
     */
    private static final class RewardLoadCallback extends RewardedAdLoadCallback {
        @Override
        public void onAdLoaded(RewardedAd ad) {
            Logger.debug("Ads", "onRewardedAdLoaded");

            // Cached even when no instance is active, so onCreate or onResume can show it later.
            setRewardedAd(ad);

            if (getActiveInstance() != null) {
                showAd(ad);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            Logger.debug("Ads", "onRewardedAdFailedToLoad: " + adError);

            // A failed load counts as a failure, shown at once or parked for onResume.
            CommonApplication.getEvents().trackEvent("reward", "reward_video_failed", "failed");

            notifyAdFailed();
        }
    }

    private static final class RewardFullScreenCallback extends FullScreenContentCallback implements OnUserEarnedRewardListener {
        /**
         * The activity that was current when showAd ran; rewarded starts false for each showing
         * because showAd builds a new callback every time.
         */
        private final Context context;
        private boolean rewarded;

        RewardFullScreenCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Logger.debug("Ads", "onRewardedAdClosed");

            setRewardedAd(null);

            // Relies on an earned reward having been reported to this callback; a dismissal without
            // one counts as failure.
            if (!rewarded)
                notifyAdFailed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError e) {
            Logger.debug("Ads",  "onRewardedAdFailedToShow: " + e);

            CommonApplication.getEvents().trackEvent("reward", "reward_video_failed", "failed");

            notifyAdFailed();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Logger.debug("Ads",  "onRewardedAdOpened");
        }

        @Override
        public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
            Logger.debug("Ads", "onRewarded: " + rewardItem.getAmount() + " " + rewardItem.getType());

            // Set before handleReward, so a dismissal reported afterwards is not also counted as a
            // failure.
            rewarded = true;
            handleReward(context, rewardItem);
        }
    }
}
