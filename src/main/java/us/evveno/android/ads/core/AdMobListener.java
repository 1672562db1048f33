/*
 * Drives one AdMob banner and its fallback view, serving both as the AdView's ad listener and as
 * the lifecycle object that AdMobNetwork.init returns. onCreate decides whether to request an ad
 * at all. When it does, the fallback is shown first, and the load callbacks then swap between the
 * fallback and the ad. showingFallback and loaded hold that swap state, and the other lifecycle
 * calls forward to the AdView.
 */
package us.evveno.android.ads.core;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import us.evveno.android.util.AdConfig;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.Environment;
import us.evveno.android.util.LogHelper;

public class AdMobListener extends AdListener implements AdLifecycle {
    private AdView adView;
    private View fallbackBanner;
    private boolean showingFallback = false;
    /**
     * Set by the first successful load and never cleared, so later failures leave the last ad
     * visible.
     */
    private boolean loaded = false;

    public AdMobListener(AdView adView, View fallbackBanner) {
        this.adView = adView;
        this.fallbackBanner = fallbackBanner;
    }

    @Override
    public void onAdLoaded() {
        if (adView != null) {
            // Records the adapter's simple class name, or "AdMob" when no mediation adapter served
            // the ad; for example a.b.FooAdapter becomes FooAdapter.
            String mediationAdapterClassName = adView.getMediationAdapterClassName();
            if (mediationAdapterClassName == null) {
                mediationAdapterClassName = "AdMob";
            } else {
                int pos = mediationAdapterClassName.lastIndexOf('.');
                if (pos != -1) {
                    mediationAdapterClassName = mediationAdapterClassName.substring(pos + 1);
                }
            }
            AdManager.mediationHistory.put(System.currentTimeMillis(), mediationAdapterClassName);
            LogHelper.info("AdMobContainerAds",
                    "Ad loaded: " + adView.getAdUnitId() + "/" + mediationAdapterClassName);
        }
        if (showingFallback) {
            if (fallbackBanner != null) {
                // INVISIBLE rather than GONE keeps space reserved for both views, so the container
                // does not change height when they swap.
                fallbackBanner.setVisibility(View.INVISIBLE);
            }
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
            showingFallback = false;
        }
        loaded = true;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        LogHelper.error("AdMobContainerAds", "Ad failed: " + errorCode);
        // The fallback is shown only if no ad has ever loaded. showingFallback is set either way,
        // so the next successful load performs the swap back.
        if (!showingFallback) {
            if (fallbackBanner != null && !loaded) {
                fallbackBanner.setVisibility(View.VISIBLE);
            }
            if (adView != null && !loaded) {
                adView.setVisibility(View.INVISIBLE);
            }
            showingFallback = true;
        }
    }

    @Override
    public void onCreate() {
        // Each branch below writes its own marker value to Environment.attemptCount.
        Environment.attemptCount = 2;
        if (adView != null) {
            Environment.attemptCount = 3;
            int mode = Environment.mode;
            // When DeviceRegistration reports active and neither Environment flag is set, no ad is
            // requested: both views leave the layout and the listener is detached.
            if (DeviceRegistration.isActive() && !Environment.isLockedOut
                    && !Environment.isPendingUpgrade) {
                Environment.attemptCount = 4;
                if (fallbackBanner != null) {
                    fallbackBanner.setVisibility(View.GONE);
                }
                adView.setVisibility(View.GONE);
                adView.setAdListener(null);
            } else {
                Environment.attemptCount = 5;
                // Shows the fallback before the request, so the slot is filled while the ad loads.
                onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                adView.setAdListener(this);
                AdRequest.Builder builder = new AdRequest.Builder();
                // Non-release builds mark the emulator as a test device.
                if (!AdConfig.isRelease) {
                    builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                }
                AdRequest request = builder.build();
                adView.loadAd(request);
                // isUnlocked is set only after a request was started while a lock or
                // pending-upgrade flag was set.
                if (Environment.isLockedOut || Environment.isPendingUpgrade) {
                    Environment.isUnlocked = true;
                }
            }
        } else {
            Environment.attemptCount = (adView == null) ? 6 : 7;
            // Without an AdView, the fallback is shown only when the locked-out or pending-upgrade
            // flag is set.
            if (Environment.isLockedOut || Environment.isPendingUpgrade) {
                onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                if (adView != null) {
                    adView.setAdListener(this);
                    AdRequest request = new AdRequest.Builder().build();
                    adView.loadAd(request);
                    Environment.isUnlocked = true;
                }
            }
        }
    }

    @Override
    public void onResume() {
        // These lifecycle calls forward to the AdView and do nothing when there is none.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
