// Stand-in for the Amazon ads SDK's com.amazon.device.ads.AdProperties (the SDK is not available
// here): only the type of onAdLoaded's argument; no ad loads, so none is made.
package com.amazon.device.ads;

public final class AdProperties {
    private AdProperties() {
    }
}
