/*
 * Builds the MoPub ad area inside the layout's ad container. init reuses or creates a MoPub view
 * for the default AdMob banner size and a fallback banner, and sizes both to full width and the ad
 * height. It then wraps them in a MoPubContainer that drives their visibility. Either view may be
 * null, and both are null when no container is found.
 */
package us.evveno.android.frac.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.mopub.mobileads.MoPubView;

import us.evveno.android.ads.core.AdLifecycle;
import us.evveno.android.ads.core.AdViewFactory;
import us.evveno.android.ads.core.AdMobNetwork;
import us.evveno.android.ads.core.AdNetwork;
import us.evveno.android.ads.core.AdManager;
import us.evveno.android.common.ViewIds;
import us.evveno.android.frac.R;

public class MoPubNetwork extends AdNetwork {

	public MoPubNetwork(AdViewFactory adViewFactory) {
		super(adViewFactory);
	}

	/**
	 * Returns null when AdManager has no ad unit for this width and height; otherwise the view
	 * gets the ad_mopub id, which init looks up so that it never adds a second one.
	 */
	public MoPubView createAdView(Context context, AdSize size) {
		MoPubView adView = null;
        String adUnit = AdManager.getAdUnitId(size.getWidth(), size.getHeight());
		if (!TextUtils.isEmpty(adUnit)) {
			adView = new MoPubView(context);
			adView.setAdUnitId(adUnit);
			adView.setId(R.id.ad_mopub);
		}
		return adView;
	}

	@Override
	public AdLifecycle init(View root) {
		MoPubView adView = null;
		View adBanner = null;

		// ad container holding the MoPub view and the fallback banner
		ViewGroup adContainer = (ViewGroup) root.findViewById(ViewIds.adContainer);
		if (adContainer != null) {
			Context context = adContainer.getContext();

			AdSize size = AdMobNetwork.getAdSize(context);
            // Converts the dp height to pixels for both views: for example, 50 dp at density 3.0
            // gives 150 px.
            int adHeight = (int) (size.getHeight() * context.getResources().getDisplayMetrics().density);

			// mopub ad view
			adView = (MoPubView) adContainer.findViewById(R.id.ad_mopub);
			if (adView == null) {
				adView = createAdView(context, size);
				if (adView != null) {
					adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
					adContainer.addView(adView);
				}
			}

			// fallback banner view
			adBanner = adContainer.findViewById(ViewIds.adBanner);
			if (adBanner == null) {
				adBanner = createAdBanner(context);
				if (adBanner != null) {
					adBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
					// Index 0 puts the fallback ahead of the MoPub view among the container's
					// children.
					adContainer.addView(adBanner, 0);
				}
			}
		}

		return new MoPubContainer(adView, adBanner);
	}

	@Override
	public String getName() {
		return "mopub";
	}
}
