/*
 * Serves an in-house banner that promotes an upgrade, both as a mediation custom event and as an
 * AdViewFactory. requestBannerAd builds the view only for the server parameters "Upgrade5" or
 * "Upgrade6" and reports no fill otherwise. makeAdView resolves the size in dp, records it in
 * MoPubView's static height and width, inflates the banner layout, and picks a logo and text scale
 * from the size. It also sets a click handler that tracks the click, opens the store and notifies
 * the listener when there is one.
 */
package us.evveno.android.frac.ads;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.MoPubView;

import us.evveno.android.ads.core.AdViewFactory;
import us.evveno.android.frac.R;
import us.evveno.android.util.Defaults;
import us.evveno.android.util.Environment;

public class UpgradeAdEvent implements CustomEventBanner, AdViewFactory {

	@Override
	public void requestBannerAd(Context context,
			CustomEventBannerListener listener, String serverParameter,
			AdSize size, MediationAdRequest mediationAdRequest,
			Bundle customEventExtra) {
		if ("Upgrade5".equals(serverParameter) || "Upgrade6".equals(serverParameter)) {
	        View adView = makeAdView(context, listener, size);
	        if (adView != null) {
	            listener.onAdLoaded(adView);
	        } else {
	            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	        }
		} else {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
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

	@Override
	public View makeAdView(Context context) {
		// The factory path has no listener and no size, so it falls back to a smart banner, and
		// its clicks are only tracked and open the store.
		return makeAdView(context, null, null);
	}

	public View makeAdView(final Context context,
			CustomEventBannerListener listener, AdSize size) {
		if (size == null) {
			size = AdSize.SMART_BANNER;
		}

		final CustomEventBannerListener finalListener = listener;

		int height = size.getHeight();
        int width = size.getWidth();
		// Auto-height sizes report placeholder dimensions, so the real ones come from the pixel
		// size divided by density: 1080 px at density 3.0 gives 360 dp.
		if (size.isAutoHeight()) {
	        Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			height = Math.round(size.getHeightInPixels(context) / metrics.density);
	        width = Math.round(size.getWidthInPixels(context) / metrics.density);
		}

		// These are static fields, so the values are shared by every user of MoPubView in the
		// process.
		MoPubView.height = height;
		MoPubView.width = width;

		float sc = 1;
		LayoutInflater inflater =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_ad_banner, null);
		ImageView logo = (ImageView)v.findViewById(R.id.banner_logo);
		// Example: 800x90 shows the 728x90 logo with text scaled by 1.8, 500x90 the 468x60 logo
		// with 1.2, and any height of 32 the 320x50 logo with 0.8; any other size keeps the
		// layout's default image and scale 1.
		if (height == 90) {
			if (width >= 728) {
				logo.setImageResource(R.drawable.evveno728x90);
				sc = 1.8f;
			} else if (width >= 468) {
				logo.setImageResource(R.drawable.evveno468x60);
				sc = 1.2f;
			}
		} else if (height == 32) {
			logo.setImageResource(R.drawable.evveno320x50);
			sc = 0.8f;
		}

		TextView label = (TextView)v.findViewById(R.id.banner_text);
		TextView label2 = (TextView)v.findViewById(R.id.banner_text1);
		if (!TextUtils.isEmpty(Environment.label)) {
			label.setText(Environment.label);
			// getTextSize returns pixels, so the new size is set in pixels to apply the scale
			// once: 20 px times 1.8 gives 36 px.
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getTextSize() * sc);
			// The second line becomes visible only when both the label and the build tag are
			// non-empty.
			if (!TextUtils.isEmpty(Environment.buildTag)) {
				label2.setText(Environment.buildTag);
				label2.setTextSize(TypedValue.COMPLEX_UNIT_PX, label2.getTextSize() * sc);
				label2.setVisibility(View.VISIBLE);
			}
		}

		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// track ad click
				Defaults.defaultTracker.onSend(context, "Upgrade", "Options", "adclick");
				Defaults.defaultSettings.openStore(context, "us.evveno.android.frac.edu", "utm_source=app&utm_medium=banner&utm_campaign=banner_int_f1");
				// finalListener is null on the factory path, so only mediation requests report the
				// click.
				if (finalListener != null) {
					finalListener.onAdClicked();
				}
			}
		});
		
		return v;
	}
}
