package us.evveno.android.frac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import us.evveno.android.frac.base.KeyboardResourceIds;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.Environment;

/**
 * The start gates, the history's old-preference fallback, the input limit and the keyboard
 * state kept in preferences.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorRulesTest {

    private final CalculatorDriver d = new CalculatorDriver();

    @After
    public void clearGates() {
        Environment.isUnlocked = false;
        // the gates are process-wide: a fresh process has none of them set
        Environment.updateGate.setMinVersion("0");
        Environment.expiryGate.setMinVersion("0");
        Environment.isPendingUpgrade = false;
        Environment.isLockedOut = false;
        Environment.isUpgraded = false;
    }

    private static SharedPreferences prefs() {
        return AppPreferences.defaultPrefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void calculatorNotStartedThroughTheStartScreenGoesBack() throws Exception {
        d.launch();
        Environment.isLicensed = false;
        FracActivity direct = Robolectric.buildActivity(FracActivity.class).create().get();
        assertTrue(direct.isFinishing());
        Intent back = shadowOf(direct).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void remoteMinimumVersionsKeepTheCalculatorRunningWithAds() throws Exception {
        // m2 (expiry): an upgrade is pending for a device that has not upgraded
        Environment.expiryGate.setMinVersion("99999");
        FracActivity a = d.launch();
        assertTrue(Environment.isPendingUpgrade);
        // the ad banner loading unlocks the screen, so the gate does not close it
        assertTrue(Environment.isUnlocked);
        d.calc.pause().resume();
        assertFalse(Environment.isUpgraded);
        assertFalse(a.isFinishing());
        clearGates();
        // m1 (update): the signing certificate is checked and an unknown one locks the app out
        Environment.updateGate.setMinVersion("99999");
        a = d.launch();
        assertTrue(Environment.isLockedOut);
        assertTrue(Environment.isUnlocked);
        d.calc.pause().resume();
        assertFalse(a.isFinishing());
        clearGates();
        // a minimum below the installed version leaves both gates off
        Environment.updateGate.setMinVersion("0");
        d.launch();
        assertFalse(Environment.isLockedOut);
        assertFalse(Environment.isPendingUpgrade);
    }

    @Test
    public void historyFallsBackToTheOldPreferenceOnceAndLimitsInput() throws Exception {
        FracActivity a = d.launch(() -> prefs().edit().putString("fracExpr", "3/8").commit());
        assertEquals("3/8", d.field().getText().toString());
        d.calc.pause();
        assertFalse(prefs().contains("fracExpr"));
        String saved = new String(Files.readAllBytes(new File(a.getFilesDir(), "history").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("[{\"expr\":\"3\\/8\""));
        d.calc.resume();
        // without a licence a line takes at most 100 characters
        d.field().getText().clear();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 60; i++) sb.append("1+");
        d.type(sb.toString());
        assertEquals(sb.substring(0, 100), d.field().getText().toString());
    }

    @Test
    public void keyboardStateIsKeptPerKeyboardAndAcrossRestarts() throws Exception {
        FracActivity a = d.launch();
        d.tap("abc");
        d.tap("⇧");
        d.tap("αβ");
        assertFalse(d.keyboard().isShifted());
        d.tap("123");
        d.tap("abc");
        assertEquals(1, a.keyboardController.keyIndex);
        assertTrue(d.keyboard().isShifted());
        d.calc.pause().stop().destroy();
        assertTrue(prefs().getString("keyboardState", ""),
                ("" + prefs().getString("keyboardState", "")).contains(KeyboardResourceIds.kbd_latin + ":0:1"));
        d.launch();
        d.tap("abc");
        assertTrue(d.keyboard().isShifted());
        d.tap("αβ");
        d.tap("123");
        d.tap("1");
        // the reloaded line keeps its caret at the end
        assertEquals("1/2+1 2/31", d.field().getText().toString());
    }
}
