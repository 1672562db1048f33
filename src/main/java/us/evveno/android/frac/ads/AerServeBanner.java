/*
 * Mediation custom event banner that ends the request with error code 0 unless a runtime class
 * lookup succeeds and the context is an Activity. When both hold, it reads a placement from the
 * pipe-separated server parameter and asks makeAdView for a view. makeAdView resolves the size,
 * using AdMobNetwork's default when none or an auto-height size is given. requestBannerAd reports
 * no fill to the listener whenever makeAdView returns null.
 */
package us.evveno.android.frac.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import us.evveno.android.ads.core.AdMobNetwork;
import us.evveno.android.util.LogHelper;

/**
 * Custom event banner that checks for the EvriRia SDK at runtime and takes its placement from the
 * server parameter.
 */
public class AerServeBanner implements CustomEventBanner {
	/**
	 * Default EvriRia placement value
	 */
	private static final String APP_KEY = "YOUR_EVRIRIA_PLACEMENT_ID";
	private static final String TAG = "AerServeBanner";

	/**
	 * Starts as APP_KEY and is replaced only by a non-empty first server field; the value stays on
	 * the instance for later requests.
	 */
	private String placement = APP_KEY;
	
	@Override
	public void requestBannerAd(Context context,
			CustomEventBannerListener listener, String serverParameter,
			AdSize size, MediationAdRequest mediationAdRequest,
			Bundle customEventExtra) {
		// Class.forName throws ClassNotFoundException when the class is absent from the build,
		// which ends the request with error code 0.
		try {
			// check EvriRia SDK is included in the build
			Class.forName("com.evriria.sdk.EvriRiaBanner");
		}
        catch (ClassNotFoundException ex) {
            if (listener != null) {
            	listener.onAdFailedToLoad(0);
            }
            return;
        }
		if (!(context instanceof Activity)) {
			if (listener != null) {
				listener.onAdFailedToLoad(0);
			}
			return;
		}

		// read serverParameters
		if (serverParameter != null) {
			LogHelper.info(TAG, "serverParameter=" + serverParameter);
			// split drops trailing empty fields and always yields at least one element, so a[0]
			// can be read safely: "abc|" gives ["abc"], and "" gives [""], which keeps the current
			// placement.
			String[] a = serverParameter.split("\\|");
			if (a[0].length() > 0) {
				placement = a[0];
				LogHelper.info(TAG, "plc=" + placement);
			}
			if (a.length > 1) {
				if (a[1].length() > 0) {
					// second parameter is not used
				}
			}
		}

		View adView = makeAdView(context, listener, size);
		if (adView == null) {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public View makeAdView(Context context,
			CustomEventBannerListener listener, AdSize size) {
		if (size == null || size.isAutoHeight()) {
			size = AdMobNetwork.getAdSize(context);
		}
		int height = size.getHeight();
		int width = size.getWidth();
        return null;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
