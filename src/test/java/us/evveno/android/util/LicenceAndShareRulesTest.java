/*
 * Checks util classes under Robolectric without launching the app. Licence states are written
 * through AppPreferences.saveNoAdsState and read back through DeviceRegistration.loadState, and
 * the static results isActive, isUpgraded, isCheckedIn and getRefreshDelay are then asserted.
 * VersionGate, ShareContentProvider and ErrorReporter are exercised directly. The prefs helper
 * initializes Environment and the preference name before returning the file, so the version gate
 * test calls it for those effects alone.
 */
package us.evveno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.common.StringResources;

/**
 * Licence states read from preference noAdsState, version gates, the share provider's unknown
 * ids and the error report dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceAndShareRulesTest {

    private static SharedPreferences prefs() {
        Environment.initialize(RuntimeEnvironment.getApplication());
        AppPreferences.initPrefsName();
        return AppPreferences.defaultPrefs(RuntimeEnvironment.getApplication());
    }

    /** Stores a licence state as the registration tasks do and loads it as each screen does. */
    private static void load(SharedPreferences prefs, String state) {
        // Save comes first, so loadState reads the state just written.
        AppPreferences.saveNoAdsState(prefs, state);
        DeviceRegistration.loadState(prefs);
    }

    @Test
    public void licenceStates() {
        SharedPreferences prefs = prefs();
        // initDevice runs before any state is loaded.
        DeviceRegistration.initDevice(prefs, RuntimeEnvironment.getApplication());
        load(prefs, "visible");
        // The delay follows the state: visible is inactive with 100, and nof is active with 500.
        assertFalse(DeviceRegistration.isActive());
        assertEquals(100, DeviceRegistration.getRefreshDelay());
        load(prefs, "nof");
        assertTrue(DeviceRegistration.isActive());
        assertEquals(500, DeviceRegistration.getRefreshDelay());
        // A dated state is active with a far-future date and inactive with a past one; neither
        // not--- state counts as upgraded.
        load(prefs, "not---2999-12-31");
        assertTrue(DeviceRegistration.isActive());
        assertFalse(DeviceRegistration.isUpgraded());
        load(prefs, "not---2001-01-01");
        assertFalse(DeviceRegistration.isActive());
        // a reward state counts only with its matching seal
        load(prefs, "now---2999-12-31");
        assertTrue(DeviceRegistration.isActive());
        assertTrue(DeviceRegistration.isUpgraded());
        // Overwriting only noAdsStateSec and reloading turns the same now--- state inactive.
        prefs.edit().putString("noAdsStateSec", "forged").commit();
        DeviceRegistration.loadState(prefs);
        assertFalse(DeviceRegistration.isActive());
        // noe is inactive yet counts as checked in.
        load(prefs, "noe");
        assertFalse(DeviceRegistration.isActive());
        assertTrue(DeviceRegistration.isCheckedIn());
    }

    @Test
    public void versionGateComparesWithTheInstalledVersion() {
        prefs();
        // isActive is fixed to false, so only the minimum version decides isSupported.
        VersionGate gate = new VersionGate() {
            @Override
            public boolean isActive() {
                return false;
            }
        };
        // The assertions require these results: a minimum equal to the installed versionCode is
        // supported, one below it is not, an empty minimum is not, and a non-numeric one is.
        gate.setMinVersion(String.valueOf(Environment.versionCode));
        assertTrue(gate.isSupported());
        gate.setMinVersion(String.valueOf(Environment.versionCode - 1));
        assertFalse(gate.isSupported());
        gate.setMinVersion("");
        assertFalse(gate.isSupported());
        gate.setMinVersion("x1");
        assertTrue(gate.isSupported());
    }

    @Test
    public void shareProviderKnowsOnlyRegisteredIds() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An unknown id still yields a cursor, with two columns and no rows.
        try (Cursor c = resolver.query(ShareContentProvider.buildUri("Nothing"), null, null, null, null)) {
            assertEquals(0, c.getCount());
            assertEquals(2, c.getColumnCount());
        }
        // For an unknown id, getType gives null and openInputStream throws FileNotFoundException.
        assertNull(resolver.getType(ShareContentProvider.buildUri("Nothing")));
        try {
            resolver.openInputStream(ShareContentProvider.buildUri("Nothing"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void errorDialogOffersSendOnlyForAFailureAndResetForAResetListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorReporter reporter = new ErrorReporter();
        // An array, so the lambda can count calls to the reset listener.
        final int[] resets = {0};
        AlertDialog crash = (AlertDialog) reporter.buildErrorDialog(activity,
                new ErrorReport("detail", new IllegalStateException("boom")), () -> resets[0]++);
        crash.show();
        // The message shows the exception's toString, not the detail text.
        assertEquals("java.lang.IllegalStateException: boom",
                ((TextView) crash.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(StringResources.send_button),
                crash.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The neutral button calls the reset listener once the main looper is idled.
        crash.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, resets[0]);
        // A report without an exception gets an OK negative button and a hidden positive one; a
        // null report builds no dialog.
        AlertDialog timeout = (AlertDialog) reporter.buildErrorDialog(activity, new ErrorReport("Timeout"), null);
        timeout.show();
        assertEquals(activity.getString(StringResources.ok_button),
                timeout.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(android.view.View.GONE, timeout.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertNull(reporter.buildErrorDialog(activity, null, null));
    }
}
