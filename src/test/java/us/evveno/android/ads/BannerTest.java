/*
 * Launches the calculator under Robolectric and checks the area under it: with no ad loaded, the
 * app's upgrade banner shows beside one hidden ad view, a tap opens the paid app's store page and
 * logs the click, and the library screen has no banner. One test switches the ad network through
 * AdManager and restores it after; another drives the custom-event banner with a recording
 * listener.
 */
package us.evveno.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.MoPubView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import us.evveno.android.ads.core.AdManager;
import us.evveno.android.common.ViewIds;
import us.evveno.android.frac.FracActivity;
import us.evveno.android.frac.ads.AmazonBanner;
import us.evveno.android.lib.LibraryListActivity;
import us.evveno.android.server.AppRun;

/** The banner under the calculator: no ad loads, so the app's own upgrade banner shows. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	/**
	 * The exact ACTION_VIEW target expected after a banner tap, including its referrer parameters.
	 */
	private static final String PAID_APP_PAGE = "market://details?id=us.evveno.android.frac.edu"
			+ "&referrer=utm_source%3Dapp%26utm_medium%3Dbanner%26utm_campaign%3Dbanner_int_f1";

	@Before
	public void setUp() {
		// Each test starts from AppRun.freshProcess, so the activities it launches begin from the
		// same state.
		AppRun.freshProcess();
	}

	/** Checks the banner shows, then taps it: the paid app's store page opens and the tap is logged. */
	private static void bannerShowsAndOpensStore(FracActivity calc, Class<? extends View> adType) {
		ViewGroup container = calc.findViewById(ViewIds.adContainer);
		View banner = container.findViewById(ViewIds.adBanner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getHeight() > 0);
		// The container holds exactly two children, and counting instances of adType proves one of
		// them is the chosen network's ad view.
		assertEquals(2, container.getChildCount());
		int ads = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			ads += adType.isInstance(container.getChildAt(i)) ? 1 : 0;
		}
		assertEquals(1, ads);

		// The log is cleared first so the adclick event found afterwards can only come from this
		// tap.
		ShadowLog.clear();
		banner.performClick();
		AppRun.assertStarted(calc, Intent.ACTION_VIEW, PAID_APP_PAGE);
		assertTrue(AppRun.loggedEvent("Options").contains("item_name=adclick"));
	}

	@Test
	public void upgradeBannerUnderCalculatorOpensPaidAppPage() {
		bannerShowsAndOpensStore(AppRun.startCalculator(), AdView.class);
	}

	@Test
	public void failedAdViewIsHiddenUnderTheBanner() {
		FracActivity calc = AppRun.startCalculator();
		ViewGroup container = calc.findViewById(ViewIds.adContainer);
		int hidden = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			// The ad view that failed to load stays in the layout as INVISIBLE, under the banner.
			hidden += child instanceof AdView && child.getVisibility() == View.INVISIBLE ? 1 : 0;
		}
		assertEquals(1, hidden);
	}

	@Test
	public void mopubNetworkShowsTheSameBanner() {
		try {
			// what a remote config naming "mopub" does at start
			FracActivity calc = AppRun.startCalculator(() -> AdManager.configure("mopub", "", ""));
			bannerShowsAndOpensStore(calc, MoPubView.class);
			// The network's own ad view stays invisible while the upgrade banner shows in its
			// place.
			assertEquals(View.INVISIBLE, calc.findViewById(us.evveno.android.frac.R.id.ad_mopub).getVisibility());
		} finally {
			// Set back in finally so that, even after a failed assertion, later tests run with the
			// default network.
			AdManager.configure("admob", "", "");
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void libraryScreenHasNoBanner() {
		FracActivity calc = AppRun.startCalculator();
		// Opening the library from the menu starts a new activity, which follow picks up as the
		// next one started.
		shadowOf(calc).clickMenuItem(us.evveno.android.frac.base.ViewIds.menuLibrary);
		Activity library = AppRun.follow(calc, LibraryListActivity.class);
		assertFalse(library.isFinishing());
		assertNull(library.findViewById(ViewIds.adBanner));
		assertNull(library.findViewById(ViewIds.adContainer));
	}

	/** A mediated request through the Amazon custom event: no ad loads, so the listener hears no fill. */
	@Test
	public void amazonBannerReportsNoFill() {
		FracActivity calc = AppRun.startCalculator();
		List<String> calls = new ArrayList<>();
		// A dynamic proxy stands in for the listener, recording each callback name with its
		// arguments so the whole sequence can be compared as one string.
		CustomEventBannerListener listener = (CustomEventBannerListener) Proxy.newProxyInstance(
				CustomEventBannerListener.class.getClassLoader(), new Class<?>[] {CustomEventBannerListener.class},
				(proxy, method, args) -> {
					calls.add(method.getName() + Arrays.toString(args));
					return null;
				});
		AmazonBanner banner = new AmazonBanner();
		banner.requestBannerAd(calc, listener, "KEY|25", AdSize.SMART_BANNER, null, null);
		// Idling the main looper runs the posted callbacks before the recorded calls are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one callback is expected: the load failure with the no-fill code.
		assertEquals("[onAdFailedToLoad[" + AdRequest.ERROR_CODE_NO_FILL + "]]", calls.toString());
		banner.onDestroy();
	}
}
