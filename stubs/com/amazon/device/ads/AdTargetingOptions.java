// Stand-in for the Amazon ads SDK's com.amazon.device.ads.AdTargetingOptions (the SDK is not
// available here): the options of a request; only the floor price this app sets.
package com.amazon.device.ads;

public class AdTargetingOptions {
    private long floorPrice;

    public void setFloorPrice(long floorPrice) {
        this.floorPrice = floorPrice;
    }
}
