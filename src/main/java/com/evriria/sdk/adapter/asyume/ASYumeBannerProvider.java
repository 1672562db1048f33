/*
 * Loads a YuMe DFP inline smart banner into the EvriRia banner view. A single shared instance is
 * reconfigured on every getInstance call, so the properties from the most recent call decide the
 * context, view group and listener. requestAd moves to the UI thread of the configured Activity,
 * builds the ad view, attaches it, and then loads it.
 */
package com.evriria.sdk.adapter.asyume;

import android.app.Activity;
import android.view.ViewGroup;

import com.evriria.sdk.EvriRiaBanner;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.utils.EvriRiaLog;
import com.evriria.sdk.utils.ReflectionUtils;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.banner.YuMeAdSize;
import com.yume.android.sdk.banner.YuMeAdView;
import com.yume.android.sdk.banner.YuMeBannerProvider;
import com.yume.android.sdk.banner.YuMeBannerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ASYumeBannerProvider implements Provider {

    ASYumeConfig asYumeConfig;
    /**
     * This is one instance for the whole process, guarded by monitor. Later getInstance calls
     * reuse it rather than creating new objects.
     */
    private static ASYumeBannerProvider instance;
    private static Object monitor = new Object();
    ViewGroup viewGroup;

    private ASYumeBannerProvider() {

    }

    /**
     * The config is replaced before viewGroup is validated. If viewGroup is missing, the exception
     * leaves the new config in place together with the previous viewGroup.
     */
    public void configure(Properties properties) {
        asYumeConfig = new ASYumeConfig(properties);
        if (properties.get("viewGroup") == null) {
            throw new IllegalArgumentException(
                    "properties does not contain viewGroup");
        }
        this.viewGroup = (ViewGroup) properties.get("viewGroup");
    }

    /**
     * After the class check, the instance is created on first use and configured again on every
     * call inside the lock. The last caller's Properties therefore win.
     */
    public static Provider getInstance(Properties properties) {
        if (!ReflectionUtils.canFindClass("com.yume.android.sdk.banner.YuMeAdView")) {
            throw new IllegalStateException("could not find class.  failing over");
        }
        synchronized (monitor) {
            if (instance == null) {
                instance = new ASYumeBannerProvider();
            }
            instance.configure(properties);
        }
        return instance;
    }

    @Override
    public void requestAd() {
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException before anything is requested.
        Activity a = (Activity) asYumeConfig.getContext();

        // View creation and the load call both run on the UI thread, because they touch the view
        // hierarchy.
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YuMeAdView adView = new YuMeAdView(asYumeConfig.getContext());
                adView.domainId = asYumeConfig.getDomain();
                adView.eBannerProvider = YuMeBannerProvider.DFP;
                adView.eBannerType = YuMeBannerType.INLINE;
                adView.activity = (Activity) asYumeConfig.getContext();
                // Only SMART_BANNER is offered, so the SDK has no other size to choose from.
                List<YuMeAdSize> eAdSizeList = new ArrayList<>();
                eAdSizeList.add(YuMeAdSize.SMART_BANNER);
                adView.eAdSizeList = eAdSizeList;

                ((EvriRiaBanner) viewGroup).addView(adView);

                // The impression is reported when the load call returns without throwing. A
                // YuMeException is logged and reported to the provider listener as a failure.
                try {
                    asYumeConfig.getProviderListener().onProviderAttempt();
                    adView.YuMeSDK_LoadDFPAd();
                    asYumeConfig.getProviderListener().onProviderImpression();
                } catch (YuMeException e) {
                    EvriRiaLog.e(this.getClass().getName(), "There was an error loading yume sdk2sdk2");
                    asYumeConfig.getProviderListener().onProviderFailure();
                }
            }
        });
    }
}
