// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubErrorCode (the SDK is not available here).
// Only the codes this app and the MoPubView stand-in use.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
