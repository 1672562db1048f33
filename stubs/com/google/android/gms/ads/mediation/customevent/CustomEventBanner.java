// Stand-in for the Google Mobile Ads SDK's
// com.google.android.gms.ads.mediation.customevent.CustomEventBanner (the SDK is not available here):
// a banner served through mediation. Nothing here calls it; only the members the app implements.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

    void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
            AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void onDestroy();

    void onPause();

    void onResume();
}
