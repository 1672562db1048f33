// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdListener (old API; the SDK is
// not available here). Callbacks of an AdView; only the ones this app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
