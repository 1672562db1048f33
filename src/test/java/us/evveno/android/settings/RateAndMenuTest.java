/*
 * Checks the rate prompt, whose progress lives in the rateState preference, through a real launch
 * and through direct calls to RateAppActivity.shouldShowRate, as well as the calculator menu's
 * help and no-ads items. The state is a word followed by a count or by a date string from
 * DeviceRegistration. Each rate-screen button replaces the state with its own word plus today's
 * date. No AppServer is started in this class; freshProcess alone runs before each test.
 */
package us.evveno.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import us.evveno.android.RateAppActivity;
import us.evveno.android.frac.FracActivity;
import us.evveno.android.frac.StartActivity;
import us.evveno.android.frac.base.ViewIds;
import us.evveno.android.server.AppRun;
import us.evveno.android.util.DeviceRegistration;

/** The rate screen's buttons, and the calculator menu's help and no-ads entries. */
@RunWith(RobolectricTestRunner.class)
public class RateAndMenuTest {

	@Before
	public void setUp() {
		// Without this, an isLicensed flag left over from an earlier start would let the start
		// wait pass before this test's start work had run.
		AppRun.freshProcess();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("frac", 0);
	}

	/**
	 * Builds a new rate screen from the same intent each time, presses the button and requires the
	 * screen to finish; the caller then reads rateState.
	 */
	private static RateAppActivity open(Intent rate, int button) {
		RateAppActivity screen = Robolectric.buildActivity(RateAppActivity.class, rate).setup().get();
		screen.findViewById(button).performClick();
		assertTrue(screen.isFinishing());
		return screen;
	}

	@Test
	public void rateScreenOnTwelfthStartAndItsButtons() {
		// what eleven earlier starts left
		prefs().edit().putString("rateState", "count10").commit();
		// Built directly rather than through startCalculator, because the screen to follow here is
		// RateAppActivity.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		AppRun.waitFor("start", () -> us.evveno.android.util.Environment.isLicensed);
		// nextStarted skips started intents of other classes until it reaches the rate screen's.
		Intent rate = AppRun.nextStarted(start, RateAppActivity.class);
		String today = DeviceRegistration.today();

		open(rate, us.evveno.android.frac.R.id.rateLaterButton);
		assertEquals("later" + today, prefs().getString("rateState", null));
		open(rate, us.evveno.android.frac.R.id.rateNeverButton);
		assertEquals("never" + today, prefs().getString("rateState", null));
		RateAppActivity ok = open(rate, us.evveno.android.frac.R.id.rateOkButton);
		assertEquals("click" + today, prefs().getString("rateState", null));
		// Only the OK button is checked for opening the store page, on the activity that open
		// returned.
		AppRun.assertStarted(ok, Intent.ACTION_VIEW, "market://details?id=us.evveno.android.frac");
	}

	@Test
	public void rateCountsStartsAndWaitsAWeekAfterLater() {
		SharedPreferences prefs = prefs();
		// A missing state counts as no earlier starts: the call says no and stores count0.
		assertFalse(RateAppActivity.shouldShowRate(prefs));
		assertEquals("count0", prefs.getString("rateState", null));
		// From count9 the first call says no and the second says yes, leaving count11; so a start
		// that finds count10, as in the launch test, shows the screen.
		prefs.edit().putString("rateState", "count9").commit();
		assertFalse(RateAppActivity.shouldShowRate(prefs));
		assertTrue(RateAppActivity.shouldShowRate(prefs));
		assertEquals("count11", prefs.getString("rateState", null));
		// A count that does not parse is reset to count0 rather than failing.
		prefs.edit().putString("rateState", "countX").commit();
		assertFalse(RateAppActivity.shouldShowRate(prefs));
		assertEquals("count0", prefs.getString("rateState", null));

		// A later choice made six days ago is still too soon, and seven days ago is enough,
		// whereas a never choice from seven days ago shows nothing.
		Calendar day = new GregorianCalendar();
		day.add(Calendar.DAY_OF_MONTH, -6);
		prefs.edit().putString("rateState", "later" + DeviceRegistration.formatDate(day)).commit();
		assertFalse(RateAppActivity.shouldShowRate(prefs));
		day.add(Calendar.DAY_OF_MONTH, -1);
		prefs.edit().putString("rateState", "later" + DeviceRegistration.formatDate(day)).commit();
		assertTrue(RateAppActivity.shouldShowRate(prefs));
		prefs.edit().putString("rateState", "never" + DeviceRegistration.formatDate(day)).commit();
		assertFalse(RateAppActivity.shouldShowRate(prefs));
	}

	@Test
	public void helpAndNoAdsOpenTheirPages() {
		FracActivity calc = AppRun.startCalculator();
		// Cleared so that loggedEvent finds the click's event and not one logged during the start.
		ShadowLog.clear();
		shadowOf(calc).clickMenuItem(ViewIds.menuHelp);
		AppRun.assertStarted(calc, Intent.ACTION_VIEW, "http://127.0.0.1:8089/help");

		// The no-ads entry opens the store page of a different package with a referrer attached,
		// and logs buy_pro_click in the upgrade category.
		shadowOf(calc).clickMenuItem(ViewIds.menuNoAds);
		AppRun.assertStarted(calc, Intent.ACTION_VIEW, "market://details?id=us.evveno.android.frac.edu"
				+ "&referrer=utm_source%3Dapp%26utm_medium%3Dmenu%26utm_campaign%3Dmenu_f1");
		assertTrue(AppRun.loggedEvent("buy_pro_click").contains("item_category=upgrade"));
	}
}
