/*
 * Minimum width and height at which its ad unit id is chosen.
 */
package us.evveno.android.ads.core;

class AdSizeRule {
    int minWidth;
    int minHeight;
    String adUnitId;
}
