// Stand-in for the Amazon ads SDK's com.amazon.device.ads.AdRegistration (the SDK is not available
// here): holds the app key that the app registers; nothing is sent.
package com.amazon.device.ads;

public final class AdRegistration {
    private static String appKey;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
