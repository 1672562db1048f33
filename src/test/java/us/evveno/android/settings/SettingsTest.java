/*
 * Drives the settings screen the way a user would from a running calculator. The test opens it
 * through the menu, changes a preference through its change listener and closes it with up. It
 * then pauses and resumes the calculator so the worksheet is recomputed. Results are read with
 * AppRun.result, which waits until an entry is recomputed and returns its copy text, so each check
 * sees the latest setting. The language test also follows the restart through StartActivity to a
 * new calculator, and restores the default Locale afterwards.
 */
package us.evveno.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import us.evveno.android.FeedbackActivity;
import us.evveno.android.frac.FracActivity;
import us.evveno.android.frac.FracApplication;
import us.evveno.android.frac.SettingsActivity;
import us.evveno.android.frac.StartActivity;
import us.evveno.android.frac.base.ViewIds;
import us.evveno.android.server.AppRun;

/** The settings screen, opened from the calculator's menu, and the calculator following it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Before
	public void setUp() {
		AppRun.freshProcess();
	}

	/** Changes a setting as its dialog does: the change listener may refuse, else it is stored. */
	private static boolean accepted(Preference pref, Object value) {
		// A preference without a listener accepts any value; with a listener, a false answer
		// leaves the value unstored, as a dialog would.
		Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
		return listener == null || listener.onPreferenceChange(pref, value);
	}

	private static void choose(ListPreference pref, String value) {
		if (accepted(pref, value)) {
			pref.setValue(value);
		}
	}

	private static void check(CheckBoxPreference pref, boolean value) {
		if (accepted(pref, value)) {
			pref.setChecked(value);
		}
	}

	@SuppressWarnings("deprecation")
	private static SettingsActivity openSettings(FracActivity calc) {
		// The menu click only records the started intent, and follow builds the settings activity
		// from it.
		shadowOf(calc).clickMenuItem(ViewIds.menuSettings);
		return AppRun.follow(calc, SettingsActivity.class);
	}

	/** Back to the calculator: settings closes (up), the calculator resumes and recomputes. */
	private static void back(SettingsActivity settings) {
		// Up arrives as the android.R.id.home menu item, and the settings screen must finish on
		// it.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
		// AppRun.calculator is the controller from the last startCalculator, so this resumes that
		// calculator, which recomputes with the new settings.
		AppRun.calculator.pause().resume();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void calculatorFollowsAngleExactAndNumberFormat() {
		FracActivity calc = AppRun.startCalculator();
		// The worksheet already holds 1/2+1 2/3; the leading new-line key puts the typed lines
		// before it, as the expression check shows.
		AppRun.type(calc, "\n1/3\nsin(30)");
		assertEquals("1/3\nsin(30)\n1/2+1 2/3", calc.getExpression());
		assertEquals("1/3", AppRun.result(calc, 0));
		// sin(30) is taken in radians by default, giving about -0.988, and in degrees it becomes
		// 0.5.
		assertEquals("-0.988031624092862", AppRun.result(calc, 1));

		SettingsActivity settings = openSettings(calc);
		choose((ListPreference) settings.findPreference("trigMode"), "degrees");
		back(settings);
		assertEquals("0.5", AppRun.result(calc, 1));

		settings = openSettings(calc);
		// With showSteps off, 1/3 is shown as a decimal instead of a fraction, and the scientific
		// format then gives the same digits with an exponent.
		check((CheckBoxPreference) settings.findPreference("showSteps"), false);
		back(settings);
		assertEquals("0.3333333333333333", AppRun.result(calc, 0));

		settings = openSettings(calc);
		choose((ListPreference) settings.findPreference("numberFormat"), "scientific");
		back(settings);
		assertEquals("3.333333333333333E-1", AppRun.result(calc, 0));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void roundingModesRoundTiesByTheirOwnRule() {
		FracActivity calc = AppRun.startCalculator();
		// Four entries at indexes 0 to 3, each sitting on a tie at the second decimal.
		AppRun.type(calc, "\n0.125\n-0.125\n0.135\n-0.135");
		SettingsActivity settings = openSettings(calc);
		check((CheckBoxPreference) settings.findPreference("showSteps"), false);
		check((CheckBoxPreference) settings.findPreference("roundingEnabled"), true);
		// Rounding is enabled at precision 2 once, and only the mode changes in the loop.
		choose((ListPreference) settings.findPreference("roundingPrecision"), "2");
		back(settings);
		// Each row holds a mode, then the expected results for 0.125, -0.125, 0.135 and -0.135.
		// halfUp sends ties toward plus (0.125 to 0.13, -0.125 to -0.12), halfDown sends them
		// toward minus, and halfToOdd gives an odd last digit, 0.13 or -0.13, for all four.
		String[][] modes = {{"halfUp", "0.13", "-0.12", "0.14", "-0.13"}, {"halfDown", "0.12", "-0.13", "0.13", "-0.14"},
				{"halfToOdd", "0.13", "-0.13", "0.13", "-0.13"}};
		for (String[] mode : modes) {
			settings = openSettings(calc);
			choose((ListPreference) settings.findPreference("roundingMode"), mode[0]);
			back(settings);
			for (int i = 0; i < 4; i++) {
				// The mode name is the assertion message, so a failure names the mode.
				assertEquals(mode[0], mode[i + 1], AppRun.result(calc, i));
			}
		}
	}

	/** After the restart a language choice makes: the calculator's menu, settings and feedback; gives the settings. */
	@SuppressWarnings("deprecation")
	private static SettingsActivity assertRestartsIn(SettingsActivity from, String menu, String showAnswer, String send) {
		// After the language choice the settings screen starts StartActivity, which starts a new
		// calculator; the labels are checked on those new screens.
		FracActivity calc = AppRun.follow(AppRun.follow(from, StartActivity.class), FracActivity.class);
		assertEquals(menu, shadowOf(calc).getOptionsMenu().findItem(ViewIds.menuSettings).getTitle().toString());
		SettingsActivity settings = openSettings(calc);
		assertEquals(showAnswer, settings.findPreference("showAnswer").getTitle().toString());
		// Feedback is opened from the new calculator, and its send item is checked as the third
		// label.
		shadowOf(calc).clickMenuItem(ViewIds.menuFeedback);
		FeedbackActivity feedback = AppRun.follow(calc, FeedbackActivity.class);
		assertEquals(send, shadowOf(feedback).getOptionsMenu().findItem(us.evveno.android.common.ViewIds.menuSend).getTitle().toString());
		// The returned settings screen belongs to the restarted calculator, so the next choice is
		// made there.
		return settings;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void languageChangeAppliesAndRestartsTheApp() {
		// Saved because the language choice may change the default Locale; the finally block puts
		// it back for later tests.
		Locale before = Locale.getDefault();
		try {
			FracActivity calc = AppRun.startCalculator();
			SettingsActivity settings = openSettings(calc);
			ListPreference locale = (ListPreference) settings.findPreference("locale");
			assertEquals("English", locale.getSummary().toString());
			// Exactly two languages are offered, in this order.
			assertEquals(Arrays.asList("Deutsch", "English"), Arrays.asList(locale.getEntries()));
			choose(locale, "de");

			assertEquals("Deutsch", locale.getSummary().toString());
			assertEquals("de", settings.getSharedPreferences("frac", 0).getString("locale", null));
			// The choice applies at once to the settings screen's own configuration, before any
			// restart.
			assertEquals("de", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
			settings = assertRestartsIn(settings, "Einstellungen", "Ergebnisse anzeigen", "Senden");

			// back to the language the device had at start: the override goes
			choose((ListPreference) settings.findPreference("locale"), "en");
			// Choosing the starting language clears the override to an empty string instead of
			// storing en.
			assertEquals("", FracApplication.localeOverride);
			assertEquals(before, settings.getResources().getConfiguration().getLocales().get(0));
			assertRestartsIn(settings, "Settings", "Show answers", "Send");
		} finally {
			Locale.setDefault(before);
		}
	}
}
