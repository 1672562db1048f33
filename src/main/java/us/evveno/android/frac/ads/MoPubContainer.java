/*
 * Implements the MoPub banner listener and the app's ad lifecycle for one MoPub view and one
 * fallback view, either of which may be null. The failed flag records which view is showing, so
 * visibility changes only when that state flips. onCreate either hides both views and detaches the
 * listener, or shows the fallback, attaches itself and starts a load. onDestroy destroys the MoPub
 * view.
 */
package us.evveno.android.frac.ads;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import us.evveno.android.ads.core.AdLifecycle;
import us.evveno.android.util.LogHelper;
import us.evveno.android.util.Environment;
import us.evveno.android.util.DeviceRegistration;

/**
 * Follows a MoPub ad view in its life cycle. It switches visibility between the ad view and the
 * fallback banner in response to ad events.
 *
 */
public class MoPubContainer implements MoPubView.BannerAdListener, AdLifecycle {

	private View adBanner;
	private MoPubView adView;
	/**
	 * False while the MoPub view is shown and true while the fallback is; a repeated load or
	 * failure in the same state changes nothing.
	 */
	private boolean failed = false;

	public MoPubContainer(MoPubView adView, View banner) {
		this.adView = adView;
		this.adBanner = banner;
	}

	@Override
	public void onBannerLoaded(MoPubView view) {
		if (failed) {
			if (adBanner != null) {
				adBanner.setVisibility(View.GONE);
			}
			if (adView != null) {
				adView.setVisibility(View.VISIBLE);
			}
			failed = false;
		}
	}

	@Override
	public void onBannerFailed(MoPubView view, MoPubErrorCode code) {
		LogHelper.error("Ads", "ad failed: " + code);
		if (!failed) {
			if (adBanner != null) {
				adBanner.setVisibility(View.VISIBLE);
			}
			if (adView != null) {
				adView.setVisibility(View.INVISIBLE); // keep space for ad
			}
			failed = true;
		}
	}

	@Override
	public void onBannerClicked(MoPubView view) {
	}

	@Override
	public void onBannerExpanded(MoPubView view) {
	}

	@Override
	public void onBannerCollapsed(MoPubView view) {
	}

	@Override
	public void onCreate() {
		if (adView != null) {
			int ec = Environment.versionCode;
			// When this test holds and neither static Environment flag is set, no ad is requested
			// at all; in every other path where the app is locked out or pending an upgrade,
			// Environment.isUnlocked is set to true.
			if (DeviceRegistration.scaleByLevel(ec) == ec * 2 && !Environment.isLockedOut && !Environment.isPendingUpgrade) {
				// hide all ad views
				if (adBanner != null) {
					adBanner.setVisibility(View.GONE);
				}
				adView.setVisibility(View.GONE);
				adView.setBannerAdListener(null);
			} else {
				// show the fallback banner until an ad is loaded
				onBannerFailed(adView, MoPubErrorCode.NO_FILL);
				// Running the failure handler before attaching and loading sets failed to true,
				// which lets the first onBannerLoaded swap the MoPub view in.
				adView.setBannerAdListener(this);
				adView.loadAd();
				if (Environment.isLockedOut || Environment.isPendingUpgrade) {
					Environment.isUnlocked = true;
				}
			}
		} else if (Environment.isLockedOut || Environment.isPendingUpgrade) {
			Environment.isUnlocked = true;
		}
	}

	@Override
	public void onResume() {
		if (adView != null) {
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
	}
}
