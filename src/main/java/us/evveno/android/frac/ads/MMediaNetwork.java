/*
 * Ad network named "mmedia" whose init looks up the ad container but adds no view to it, then
 * returns an AdMobListener built with two null arguments; createAdView returns null.
 */
package us.evveno.android.frac.ads;

import android.content.Context;
import android.view.View;

import us.evveno.android.ads.core.AdLifecycle;
import us.evveno.android.ads.core.AdViewFactory;
import us.evveno.android.ads.core.AdMobListener;
import us.evveno.android.ads.core.AdNetwork;
import us.evveno.android.common.ViewIds;

public class MMediaNetwork extends AdNetwork {
	
	public MMediaNetwork(AdViewFactory adViewFactory, Context environment) {
		super(adViewFactory);
	}

	public View createAdView(View root) {
		return null;
	}

	@Override
	public AdLifecycle init(View root) {
		View adView = root.findViewById(ViewIds.adContainer);
		if (adView != null) {
			// no ad view is added for this network
		}
		return new AdMobListener(null, null);
	}

	@Override
	public String getName() {
		return "mmedia";
	}
}
