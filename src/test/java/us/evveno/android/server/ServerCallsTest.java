/*
 * Drives full app starts through AppRun against the AppServer that its setup starts and stops
 * around each test. It then checks which calls reached the server and what the app stored in the
 * "frac" preferences. Each check first waits on a stored preference or a call count, because the
 * calls complete after the start itself returns. Calls are counted through AppRun.calls, so only
 * requests carrying this install's device hash count. A second start in the same test is preceded
 * by freshProcess, which clears the static Environment flags so StartActivity repeats its start
 * work, while the preferences from the first start remain.
 */
package us.evveno.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.util.AppPreferences;
import us.evveno.server.AppServer;

/** Register, upgrade and reward status at start, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest extends AppRun {
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("frac", 0);
	}

	@Test
	public void firstStartRegistersAndStoresRewardStatus() throws Exception {
		// The reward answer the server will give; its count of 3 is what the app must store under
		// rwtc.
		server.setRewardStatus(new JSONObject("{\"enabled\":true,\"expires\":\"2000-01-31\",\"count\":3}"));
		AppRun.startCalculator();
		// deviceId and rwtc are written by separate calls, so each is waited for before any count
		// is taken.
		AppRun.waitFor("register answer stored", () -> prefs().contains("deviceId"));
		AppRun.waitFor("reward status stored", () -> prefs().contains("rwtc"));

		List<AppServer.Call> register = AppRun.calls(server, "register");
		assertEquals(1, register.size());
		AppServer.Call call = register.get(0);
		// A first start sends its hash but no id, and its state field begins with visible/00.
		assertEquals(prefs().getString("deviceHash", null), call.fields.get("hash"));
		assertEquals(null, call.fields.get("id"));
		assertEquals("visible/00", call.fields.get("state").substring(0, 10));
		assertTrue(call.userAgent, call.userAgent.startsWith("frac/1 (Android "));
		// The id the server answered with is the one kept in the preferences.
		assertEquals(new JSONObject(call.answer).getString("id"), prefs().getString("deviceId", null));

		assertEquals(1, AppRun.calls(server, "reward/status").size());
		assertTrue(prefs().getBoolean("rwen", false));
		assertEquals("2000-01-31", prefs().getString("rwex", null));
		assertEquals(3, prefs().getInt("rwtc", 0));
		// A first install makes no upgrade call.
		assertEquals(0, AppRun.calls(server, "upgrade").size());

		// expired, so the next start asks again: the count is kept, a missing expiry is removed
		server.setRewardStatus(new JSONObject("{\"enabled\":false,\"count\":5}"));
		// Only the static flags are reset; the preferences, deviceId included, stay, so the second
		// start must not register again.
		AppRun.freshProcess();
		AppRun.startCalculator();
		// The second answer has no expiry, so rwex disappearing shows that answer was stored.
		AppRun.waitFor("second reward status", () -> !prefs().contains("rwex"));
		assertEquals(2, AppRun.calls(server, "reward/status").size());
		assertFalse(prefs().getBoolean("rwen", true));
		// rwtc still reads 3 although the second answer carried 5, while rwen follows the answer
		// to false.
		assertEquals(3, prefs().getInt("rwtc", 0));
		assertEquals(1, AppRun.calls(server, "register").size());
	}

	@Test
	public void startAfterUpdateSendsUpgradeWithTheKnownId() throws Exception {
		AppRun.startCalculator();
		AppRun.waitFor("registered", () -> prefs().contains("deviceId"));
		// Kept so the upgrade call and the preferences after it can be matched against this same
		// id.
		String id = prefs().getString("deviceId", null);
		// an older version's install: the stored version code is below the running one
		prefs().edit().putInt("version", 0).commit();

		AppRun.freshProcess();
		AppRun.startCalculator();
		// Polled, because the upgrade call happens after startCalculator returns.
		AppRun.waitFor("upgrade sent", () -> AppRun.calls(server, "upgrade").size() == 1);
		AppServer.Call upgrade = AppRun.calls(server, "upgrade").get(0);
		assertEquals(id, upgrade.fields.get("id"));
		assertEquals(prefs().getString("deviceHash", null), upgrade.fields.get("hash"));
		assertEquals(1, AppRun.calls(server, "register").size());
		// A positive lastCheckin marks the end of that start's work, and the stored id is still
		// the one from the first start.
		AppRun.waitFor("checkin", () -> prefs().getLong("lastCheckin", 0) > 0);
		assertEquals(id, prefs().getString("deviceId", null));
	}

	@Test
	public void startWithoutNetworkMakesNoCalls() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Saved so that the same network can be restored for the second start.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the calculator still opens instead of finishing.
		assertFalse(AppRun.startCalculator().isFinishing());

		// online again: the next start registers, and the calls seen are that start's alone
		shadowOf(cm).setActiveNetworkInfo(online);
		AppRun.freshProcess();
		AppRun.startCalculator();
		AppRun.waitFor("registered", () -> prefs().contains("deviceId"));
		AppRun.waitFor("reward status", () -> prefs().contains("rwen"));
		// A count of one for each path means the offline start sent neither request.
		assertEquals(1, AppRun.calls(server, "register").size());
		assertEquals(1, AppRun.calls(server, "reward/status").size());
	}
}
