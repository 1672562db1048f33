package us.evveno.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import us.evveno.android.frac.FracActivity;
import us.evveno.android.frac.StartActivity;
import us.evveno.android.frac.base.ViewIds;
import us.evveno.android.kbd.KeyboardView;
import us.evveno.android.math.MathItem;
import us.evveno.android.math.MathItemList;
import us.evveno.android.util.Environment;
import us.evveno.server.AppServer;

/**
 * Reaches the screens as the app does: the launcher StartActivity first (start and licence gates in
 * force), then whatever each screen starts. Tests of the calls to the replacement server extend it:
 * each test then runs in a fresh process with the server listening.
 */
public class AppRun {
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		freshProcess();
		server = new AppServer().start("127.0.0.1", 8089);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The static state a new process starts with, so StartActivity runs its splash work again. */
	public static void freshProcess() {
		Environment.isTablet = false;
		Environment.isLicensed = false;
		Environment.isUpgraded = false;
		Environment.isLockedOut = false;
		Environment.isUnlocked = false;
		Environment.isPendingUpgrade = false;
	}

	/** Idles the main looper until done holds, at most 30 s. */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The start screen and the calculator opened last by startCalculator, to drive their lifecycles. */
	public static ActivityController<StartActivity> start;
	public static ActivityController<FracActivity> calculator;

	/** Starts the app at its launcher and opens the calculator it starts. */
	public static FracActivity startCalculator() {
		return startCalculator(null);
	}

	/** As startCalculator, running beforeCalc once the start screen's work is done. */
	public static FracActivity startCalculator(Runnable beforeCalc) {
		start = Robolectric.buildActivity(StartActivity.class).setup();
		waitFor("start", () -> Environment.isLicensed);
		if (beforeCalc != null) {
			beforeCalc.run();
		}
		Intent next = nextStarted(start.get(), FracActivity.class);
		calculator = Robolectric.buildActivity(FracActivity.class, next).setup();
		return calculator.get();
	}

	/** Opens the activity that from started (the first one of that class). */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, nextStarted(from, type)).setup().get();
	}

	public static Intent nextStarted(Activity from, Class<? extends Activity> type) {
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) != null
				&& (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()))) {
		}
		assertNotNull(from.getClass().getSimpleName() + " started no " + type.getSimpleName(), next);
		return next;
	}

	/** Types on the calculator's keyboard; '\n' is the new-line key. */
	public static void type(FracActivity calc, String text) {
		KeyboardView keyboard = calc.findViewById(ViewIds.kbd_math);
		for (char ch : text.toCharArray()) {
			if (ch == '\n') {
				keyboard.getOnKeyboardActionListener().onKey(10, null);
			} else {
				keyboard.getOnKeyboardActionListener().commitText(String.valueOf(ch), null);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Entry index of the calculator once computed: its result as the worksheet shows it (copy text). */
	public static String result(FracActivity calc, int index) {
		MathItemList history;
		try {
			java.lang.reflect.Field f = FracActivity.class.getDeclaredField("history");
			f.setAccessible(true);
			history = (MathItemList) f.get(calc);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		MathItem item = history.getAt(index);
		waitFor("result of " + item.getText(), () -> !item.isDirty() && !item.isActive()
				&& item.getRenderedText() != null && item.getRenderedText().contains("copy='"));
		String shown = item.getRenderedText();
		int at = shown.indexOf("copy='");
		return shown.substring(at + 6, shown.indexOf('\'', at + 6));
	}

	/**
	 * The requests this app made on path: those carrying its device hash (other processes on the
	 * machine may reach the same port).
	 */
	public static List<AppServer.Call> calls(AppServer server, String path) {
		String hash = RuntimeEnvironment.getApplication().getSharedPreferences("frac", 0).getString("deviceHash", "");
		List<AppServer.Call> out = new ArrayList<>();
		for (AppServer.Call c : server.calls(path)) {
			if (hash.equals(c.fields.get("hash"))) {
				out.add(c);
			}
		}
		return out;
	}

	/** The analytics event logged last under name (the analytics stand-in writes events to the log). */
	public static String loggedEvent(String name) {
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
			if (item.msg.contains("name=" + name + ",")) {
				found = item.msg;
			}
		}
		assertNotNull("no event " + name, found);
		return found;
	}

	public static void assertStarted(Activity from, String action, String data) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(action, next.getAction());
		assertEquals(data, next.getDataString());
	}
}
