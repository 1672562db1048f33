// Stand-in for the Amazon ads SDK's com.amazon.device.ads.Ad (the SDK is not available here): only
// the type that the listener callbacks pass; AdLayout is one.
package com.amazon.device.ads;

public interface Ad {
}
