// Stand-in for the Amazon ads SDK's com.amazon.device.ads.AdLayout (the SDK is not available here).
// An empty view that loads no ad: loadAd reports NO_FILL to the listener from the main thread's
// queue, as the SDK reports results later. Only the members this app calls.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View implements Ad {
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        this.adSize = adSize;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(AdTargetingOptions options) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (!destroyed && l != null) {
                    l.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "no ad"));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
