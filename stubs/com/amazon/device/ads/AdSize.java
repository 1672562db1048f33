// Stand-in for the Amazon ads SDK's com.amazon.device.ads.AdSize (the SDK is not available here): a
// requested banner size in dp. Only the constructor this app calls.
package com.amazon.device.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
