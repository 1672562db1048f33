/*
 * Adapts an Amazon AdLayout to the mediation banner interface. requestBannerAd checks that the
 * Amazon classes load and that the context is an Activity, then applies an app key and an optional
 * floor price from the server parameter. makeAdView snaps the requested size to a supported Amazon
 * size, builds and loads the layout, and keeps it in the banner field. The inner AmazonAdListener
 * turns Amazon callbacks into mediation callbacks and passes the stored banner on load; onDestroy
 * destroys that banner.
 */
package us.evveno.android.frac.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.DefaultAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import us.evveno.android.ads.core.AdMobNetwork;
import us.evveno.android.util.LogHelper;

public class AmazonBanner implements CustomEventBanner {

    /**
     * Most recently created layout; AmazonAdListener reads it when a load succeeds, and onDestroy
     * destroys it.
     */
    AdLayout banner;

    private static final String APP_KEY = "YOUR_AMAZON_APP_KEY";
    private static final String TAG = "AmazonBanner";

    /**
     * Created only when a floor price parses; once set, it stays on the instance and is passed to
     * every later loadAd call.
     */
    private AdTargetingOptions options;

    public AmazonBanner() {
        // Registers the placeholder key up front; a non-empty first server field replaces it in
        // requestBannerAd.
        AdRegistration.setAppKey(APP_KEY);
    }
    
    @Override
    public void requestBannerAd(Context context,
            CustomEventBannerListener listener, String serverParameter,
            AdSize size, MediationAdRequest mediationAdRequest,
            Bundle customEventExtra) {
        // Class.forName throws for the first missing class, which ends the request with error code
        // 0 before makeAdView runs.
        try {
            // check Amazon SDK is included in the build
            Class.forName("com.amazon.device.ads.Ad");
            Class.forName("com.amazon.device.ads.AdError");
            Class.forName("com.amazon.device.ads.AdLayout");
            Class.forName("com.amazon.device.ads.AdListener");
            Class.forName("com.amazon.device.ads.AdProperties");
            Class.forName("com.amazon.device.ads.AdRegistration");
            Class.forName("com.amazon.device.ads.AdSize");
        }
        catch (ClassNotFoundException ex) {
            if (listener != null) {
                listener.onAdFailedToLoad(0);
            }
            return;
        }
        // makeAdView casts the context to Activity for AdLayout, so any other context fails here
        // with code 0.
        if (!(context instanceof Activity)) {
            if (listener != null) {
                listener.onAdFailedToLoad(0);
            }
            return;
        }

        // read serverParameters: appKey|floorPrice
        if (serverParameter != null) {
            LogHelper.info(TAG, "serverParameter=" + serverParameter);
            // Example: "|120" splits to ["", "120"], which keeps the current app key and sets a
            // floor of 120; "key|abc" sets the key, and the parse error is swallowed, leaving
            // options as it was.
            String[] a = serverParameter.split("\\|");
            if (a[0].length() > 0) {
                AdRegistration.setAppKey(a[0]);
            }
            if (a.length > 1) {
                if (a[1].length() > 0) {
                    try {
                    	long floor = Long.parseLong(a[1]);
                        options = new AdTargetingOptions();
                        options.setFloorPrice(floor);
                    } catch (Exception ex) {
                        // ignore an invalid floor price
                    }
                }
            }
        }

        View adView = makeAdView(context, listener, size);
        if (adView == null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public View makeAdView(Context context,
            final CustomEventBannerListener listener, AdSize size) {
        // No size, or an auto-height size such as a smart banner, is replaced by AdMobNetwork's
        // default size before snapping.
        if (size == null || size.isAutoHeight()) {
            size = AdMobNetwork.getAdSize(context);
        }
        int height = size.getHeight();
        int width = size.getWidth();

        // height 60 is requested from Amazon as height 50
        if (height == 60) {
            height = 50;
        }
        // 728x90 or 600x90, narrower ones keep their width
        if (height == 90) {
            // Example: 800x90 becomes 728x90 and 650x90 becomes 600x90, while 500x90 is passed on
            // unchanged.
            if (width >= 728) {
                width = 728;
            } else if (width >= 600) {
                width = 600;
            }
        }
        // 1024x50, 320x50 or 300x50
        else if (height == 50) {
            // Example: 320x60 and 1280x50 become 320x50 and 1024x50, and 310x50 becomes 300x50;
            // widths below 300 return null, so the caller reports no fill. Heights other than 50,
            // 60 and 90 keep their size.
            if (width >= 1024) {
                width = 1024;
            } else if (width >= 320) {
                width = 320;
            } else if (width >= 300) {
                width = 300;
            } else {
                return null;
            }
        }

        // create the Amazon ad layout
        Activity activity = (Activity) context;
        com.amazon.device.ads.AdSize adSize = new com.amazon.device.ads.AdSize(width, height);
        banner = new AdLayout(activity, adSize);
        banner.setListener(createListener(listener));
        // The layout height comes from the original size, not the snapped one, converted from dp
        // to pixels: a 60 dp request on a density 2.0 screen gets 120 px while Amazon is asked for
        // height 50.
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (size.getHeight() * context.getResources().getDisplayMetrics().density)));
        // Without a parsed floor price, the ad loads with no targeting options.
        if (options == null) {
            banner.loadAd();
        } else {
            banner.loadAd(options);
        }
        // Clicks on the layout are reported to mediation from this view listener, not from the
        // Amazon listener.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        return banner;
    }

    @Override
    public void onDestroy() {
        LogHelper.info(TAG, "onDestroy");
        if (banner != null) {
            banner.destroy();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    private AdListener createListener(CustomEventBannerListener listener) {
        return new AmazonAdListener(AmazonBanner.this, listener);
    }

    /**
     * Holds the owning banner so onAdLoaded can pass mediation whatever layout owner.banner refers
     * to at callback time.
     */
    final class AmazonAdListener extends DefaultAdListener {
        final AmazonBanner owner;
        private CustomEventBannerListener listener;

        public AmazonAdListener(AmazonBanner playfulView, CustomEventBannerListener listener) {
            owner = playfulView;
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(Ad ad, AdProperties p) {
            LogHelper.info(TAG, "onAdLoaded");
            if (listener != null) {
                listener.onAdLoaded(owner.banner);
            }
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError e) {
            LogHelper.error(TAG, "onAdFailedToLoad");
            if (listener != null) {
                // Known Amazon codes map to the matching mediation error, with NETWORK_TIMEOUT
                // reported as a network error; a null error, a null code or any other code falls
                // through to no fill.
                if (e != null) {
                    AdError.ErrorCode code = e.getCode();
                    if (code != null) {
                        LogHelper.error(TAG, "code=" + code + " msg="+ e.getMessage());
                        switch (code) {
                        case INTERNAL_ERROR:
                            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                            return;
                        case NETWORK_ERROR:
                            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                            return;
                        case NETWORK_TIMEOUT:
                            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                            return;
                        case NO_FILL:
                            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                            return;
                        case REQUEST_ERROR:
                            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                            return;
                        default:
                            break;
                       }
                    }
                }
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }

        @Override
        public void onAdExpanded(Ad ad) {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdDismissed(Ad ad) {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}
