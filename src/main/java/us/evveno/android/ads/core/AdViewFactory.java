/*
 * Creates the fallback view that AdNetwork shows when no ad loads.
 */
package us.evveno.android.ads.core;

import android.content.Context;
import android.view.View;

public interface AdViewFactory {
    View makeAdView(Context context);
}
