// Stand-in for the Google Mobile Ads SDK's
// com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener (the SDK is not
// available here): how a custom event banner reports back; only the members the app calls.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
