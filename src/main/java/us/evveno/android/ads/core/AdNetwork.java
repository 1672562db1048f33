/*
 * Base class for an ad network. Subclasses build the banner and its lifecycle in init and report
 * their name in getName, while this class creates and finds the fallback banner and ad views
 * through shared view ids.
 */
package us.evveno.android.ads.core;

import android.content.Context;
import android.view.View;

import us.evveno.android.common.ViewIds;

public abstract class AdNetwork {
    protected AdViewFactory adFactory;

    public AdNetwork(AdViewFactory factory) {
        this.adFactory = factory;
    }

    public View findAdBanner(View container) {
        return container.findViewById(ViewIds.adBanner);
    }

    /**
     * Returns null when there is no factory or the factory returns null. The id set here is what
     * findAdBanner and AdMobNetwork.init look for.
     */
    public View createAdBanner(Context context) {
        View fallbackBanner = null;

        if (adFactory != null) {
            fallbackBanner = adFactory.makeAdView(context);
        }
        if (fallbackBanner != null) {
            fallbackBanner.setId(ViewIds.adBanner);
        }
        return fallbackBanner;
    }

    public View findAdView(View container) {
        return container.findViewById(ViewIds.adView);
    }

    public boolean isRewardedAdsEnabled() {
        return false;
    }

    public abstract AdLifecycle init(View container);

    public abstract String getName();
}
