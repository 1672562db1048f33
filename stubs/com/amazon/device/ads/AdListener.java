// Stand-in for the Amazon ads SDK's com.amazon.device.ads.AdListener (the SDK is not available
// here): the callbacks of an AdLayout that this app overrides.
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}
