// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdSize (old API; the SDK is not
// available here). Only the members this app calls. SMART_BANNER spans the screen width and takes a
// height from the screen height (32, 50 or 90 dp), so its pixel getters return real sizes.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFullWidth() {
        return width == FULL_WIDTH;
    }

    public boolean isAutoHeight() {
        return height == AUTO_HEIGHT;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (isFullWidth()) {
            return dm.widthPixels;
        }
        return Math.round(width * dm.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (isAutoHeight()) {
            float heightDp = dm.heightPixels / dm.density;
            int dp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
            return Math.round(dp * dm.density);
        }
        return Math.round(height * dm.density);
    }

    @Override
    public String toString() {
        if (this == SMART_BANNER) {
            return "smart_banner";
        }
        return (isFullWidth() ? "FULL" : String.valueOf(width)) + "x"
                + (isAutoHeight() ? "AUTO" : String.valueOf(height)) + "_as";
    }
}
