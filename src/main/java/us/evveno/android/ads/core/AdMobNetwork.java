/*
 * Builds AdMob banners inside a container view. init finds the ad container, sizes the slot from
 * getAdSize, reuses or creates a fallback banner and an AdView, and wraps both in an
 * AdMobListener. The ad unit comes from AdManager's size rules, and the stored preferences feed
 * only isRewardedAdsEnabled. The returned listener must still receive onCreate before any ad is
 * requested.
 */
package us.evveno.android.ads.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import us.evveno.android.common.ViewIds;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.LogHelper;

public class AdMobNetwork extends AdNetwork {

    private SharedPreferences preferences;

    public AdMobNetwork(AdViewFactory factory, SharedPreferences preferences) {
        super(factory);
        this.preferences = preferences;
    }

    /**
     * Returns null when AdManager has no ad unit for this size; init then adds no AdView.
     */
    public AdView createAdView(Context context, AdSize adSize) {
        AdView adView = null;
        String adUnitId = AdManager.getAdUnitId(adSize.getWidth(), adSize.getHeight());
        if (!TextUtils.isEmpty(adUnitId)) {
            adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);
            adView.setId(ViewIds.adView);
        }
        return adView;
    }

    /**
     * Turns the smart-banner size into a fixed size in dp, using the full smart width and a height
     * chosen from the smart height.
     */
    public static AdSize getAdSize(Context context) {
        int adjustedHeight = 60;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        AdSize size = AdSize.SMART_BANNER;
        // Pixels divided by density give dp, rounded; for example 1080 px at density 3.0 is 360
        // dp.
        int ah = Math.round(size.getHeightInPixels(context) / dm.density);
        int aw = Math.round(size.getWidthInPixels(context) / dm.density);
        if (Boolean.TRUE) {
            LogHelper.info("AMNetworkAds",
                    "Ad size:" + size + "{" + aw + "x" + ah + ",ah=" + size.isAutoHeight() +
                            ",fw=" + size.isFullWidth() + "}");
        }
        // Narrow screens with a smart height of 60 or more get 50, wide screens or short heights
        // keep the smart height, and the rest get 60. For example 400x60 gets 50, 360x50 keeps 50,
        // 500x90 gets 60 and 800x90 keeps 90.
        if (aw < 468 && ah >= 60) {
            adjustedHeight = 50;
        } else if (aw >= 600 || ah < 90) {
            adjustedHeight = ah;
        }
        if (Boolean.TRUE) {
            LogHelper.info("AMNetworkAds",
                    "Adjusted size:" + size + "{" + aw + "x" + adjustedHeight + ",ah=" + size.isAutoHeight()
                            + ",fw=" + size.isFullWidth() + "}");
        }
        return new AdSize(aw, adjustedHeight);
    }

    @Override
    public AdLifecycle init(View container) {
        AdView adView;
        View fallbackBanner = null;

        ViewGroup adContainer = (ViewGroup) container.findViewById(ViewIds.adContainer);
        if (adContainer != null) {
            Context context = adContainer.getContext();
            AdSize adSize = getAdSize(context);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Converts the dp height back to pixels for the layout params; 50 dp at density 2.0 is
            // 100 px.
            int heightInPixels = Math.round(adSize.getHeight() * dm.density);
            LogHelper.info("AMNetworkAds",
                    "heightInPixels=" + heightInPixels + " x" + dm.density);

            // Views are looked up by id first, so calling init again on the same container reuses
            // them instead of adding duplicates.
            fallbackBanner = adContainer.findViewById(ViewIds.adBanner);
            if (fallbackBanner == null) {
                fallbackBanner = createAdBanner(context);
                if (fallbackBanner != null) {
                    fallbackBanner.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, heightInPixels));
                    // The fallback is added before the AdView, so the AdView becomes the later
                    // child.
                    adContainer.addView(fallbackBanner);
                }
            }

            adView = (AdView) adContainer.findViewById(ViewIds.adView);
            if (adView == null) {
                adView = createAdView(context, adSize);
                if (adView != null) {
                    adView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, heightInPixels));
                    adContainer.addView(adView);
                }
            }
        } else {
            // Without an ad container both views stay null, and the returned listener has no ad to
            // load or show.
            adView = null;
        }

        return new AdMobListener(adView, fallbackBanner);
    }

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public boolean isRewardedAdsEnabled() {
        // && binds before ||, so this is true for devices that are both upgraded and active, or
        // for any device whose rwen preference is set.
        return DeviceRegistration.isUpgraded() && DeviceRegistration.isActive() ||
                preferences.getBoolean("rwen", false);
    }
}
