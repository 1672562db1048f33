/*
 * Drives the calculator end to end under Robolectric with native graphics, so views are really
 * laid out and drawn. Each test launches the app through the driver field, acts through keys,
 * menus, views and the content resolver, and then checks the input field, the history items, the
 * saved history files and the share provider's output. The helpers all work on the driver's
 * current activity, so they are only valid after a launch.
 */
package us.evveno.android.frac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import us.evveno.android.frac.base.StringIds;
import us.evveno.android.frac.base.ViewIds;
import us.evveno.android.server.AppRun;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.Environment;
import us.evveno.android.util.ShareContentProvider;
import us.evveno.android.view.WorkspaceSwitchView;

/**
 * The calculator as the launcher starts it: StartActivity, then the FracActivity it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorTest {

    /**
     * JUnit makes a new test instance for every test method, so each test gets its own driver and
     * no activity carries over from an earlier test.
     */
    private final CalculatorDriver d = new CalculatorDriver();

    /**
     * Reads a file from the activity's files directory as UTF-8 text and throws if it does not
     * exist. The tests read the JSON history files with it: "history" holds workspace 1 and
     * "history2" holds workspace 2.
     */
    private String historyFile(String name) throws Exception {
        return new String(Files.readAllBytes(new File(d.activity().getFilesDir(), name).toPath()),
                StandardCharsets.UTF_8);
    }

    /** The options menu the toolbar shows, with its load and save sub-menus. */
    private Menu menu() {
        // Invalidating the menu and then idling the main looper makes the activity rebuild its
        // options menu, so items added or hidden since the last build are present before the
        // toolbar's menu is read.
        d.activity().invalidateOptionsMenu();
        CalculatorDriver.idle();
        return ((Toolbar) d.activity().findViewById(ViewIds.app_toolbar)).getMenu();
    }

    private static void invoke(MenuItem item) throws Exception {
        // Calls the public no-argument invoke() of the framework's menu item class by reflection,
        // which runs the item's click handling; it throws NoSuchMethodException if the item's
        // class has no such method.
        item.getClass().getMethod("invoke").invoke(item);
    }

    @Test
    public void startOpensTheCalculatorWithTheSampleWorked() throws Exception {
        FracActivity a = d.launch();
        // The sample line computes in the background, so the test waits for it before reading the
        // rendered history item.
        d.waitComputed();
        assertFalse(a.isFinishing());
        assertTrue(Environment.isLicensed);
        // The sample is 1/2 + 1 2/3 = 3/6 + 10/6 = 13/6, and the rendering below shows that sum as
        // an improper fraction.
        assertEquals("1/2+1 2/3", d.field().getText().toString());
        assertTrue(a.history.getAt(0).getRenderedText(),
                a.history.getAt(0).getRenderedText().contains("<mfrac><mn>13</mn><mn>6</mn></mfrac>"));
        assertEquals(View.GONE, a.findViewById(ViewIds.buttonError).getVisibility());
        // the launcher screen leaves at its next start
        d.start.stop().start();
        assertTrue(d.start.get().isFinishing());
    }

    @Test
    public void keyboardAndDeleteButtonEditTheField() throws Exception {
        FracActivity a = d.launch();
        a.findViewById(ViewIds.buttonDelete).performClick();
        // A plain click on delete empties the field; the long press at the end of this test clears
        // the whole worksheet instead.
        assertEquals("", d.field().getText().toString());
        d.tap("7");
        d.tap("÷");
        d.tap("sin");
        d.tap("8");
        // ÷ types / and sin types sin() with the caret between the brackets, so the 8 lands inside
        // them. In "7/sin(8)" caret 7 is after the 8, before the closing bracket.
        assertEquals("7/sin(8)", d.field().getText().toString());
        assertEquals(7, d.field().getSelectionStart());
        d.tap("⌫");
        // ⌫ removes the character before the caret, the 8, and leaves the empty brackets.
        assertEquals("7/sin()", d.field().getText().toString());
        d.popup("÷", 1);
        // Popup entry 1 of the ÷ key types ° at the caret.
        assertEquals("7/sin(°)", d.field().getText().toString());
        d.tap("⌄");
        assertEquals("7/sin(°)", d.field().getText().toString());
        // ⌄ hides the keyboard, a touch on the field brings it back (and puts the caret at the end)
        View keys = a.findViewById(ViewIds.keyboardLayout);
        assertEquals(View.GONE, keys.getVisibility());
        d.touch(d.field());
        assertEquals(View.VISIBLE, keys.getVisibility());
        d.tap("abc");
        assertEquals(1, a.keyboardController.keyIndex);
        d.tap("⇧");
        d.tap("x");
        d.tap("⇧");
        d.tap("y");
        // ⇧ toggles: the first press capitalises x and the second turns it off, so y stays lower
        // case.
        assertEquals("7/sin(°)Xy", d.field().getText().toString());
        d.tap("⇧");
        d.tap("αβ");
        d.tap("123");
        // abc switched to keyboard index 1, and 123 goes back to index 0.
        assertEquals(0, a.keyboardController.keyIndex);
        // the letters keyboard's shift does not reach the calculator's function keys
        d.tap("cos");
        assertEquals("7/sin(°)Xycos()", d.field().getText().toString());
        a.findViewById(ViewIds.buttonDelete).performClick();
        assertEquals("", d.field().getText().toString());
        // a long press on delete clears the worksheet
        a.findViewById(ViewIds.buttonDelete).performLongClick();
        // After the clear, one item is left, not zero.
        assertEquals(1, a.history.size());
    }

    @Test
    public void popupKeysTypeNamesTheParserReads() throws Exception {
        FracActivity a = d.launch();
        a.findViewById(ViewIds.buttonDelete).performLongClick();
        for (String k : new String[] {"sin", "cos", "tan"}) {
            // Each \n ends a line, so the eight lines are answers 0 to 7 in order. Entry 0 of sin,
            // cos and tan gives π/6 = 0.5236 for 1/2, π/3 = 1.0472 for 1/2 and π/4 = 0.7854 for 1.
            // Entry 2's inputs make each of its answers 0.
            d.popup(k, 0);
            d.type(k.equals("tan") ? "1\n" : "1/2\n");
            d.popup(k, 2);
            d.type(k.equals("cos") ? "1\n" : "0\n");
        }
        d.popup("×", 1);
        d.type("7,3\n");
        d.popup("√", 0);
        d.type("3");
        // a tap on the radicand's place
        d.field().setSelection(8);
        d.type("8");
        assertEquals("root[3](8)", d.field().getText().toString());
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            answers.append(AppRun.result(a, i)).append(' ');
        }
        assertEquals("0.523598775598299 0 1.0471975511966 0 0.785398163397448 0 1 2 ", answers.toString());
    }

    @Test
    public void deleteAfterAFunctionKeyRemovesTheWholeFunction() throws Exception {
        FracActivity a = d.launch();
        a.findViewById(ViewIds.buttonDelete).performLongClick();
        d.keys("2", "×", "3", "+", "sin");
        // the line parsed but not drawn yet, as when ⌫ follows the key quickly
        ((us.evveno.android.math.MathItem) a.history.getCurrent()).setAnnotations(null);
        // The two presses remove all of the sin key's text and nothing before it, so the + stays
        // and 2*3+1 gives 7.
        d.keys("⌫", "⌫", "1");
        assertEquals("2*3+1", d.field().getText().toString());
        assertEquals("7", us.evveno.android.server.AppRun.result(a, 0));
    }

    @Test
    public void typedBracketStepsOverTheOneAFunctionKeyWrote() throws Exception {
        FracActivity a = d.launch();
        a.findViewById(ViewIds.buttonDelete).performLongClick();
        // The ) typed after the 0 steps over the bracket that sin wrote instead of adding a second
        // one; sin(0)+1 is 1.
        d.keys("sin", "0", ")", "+", "1");
        assertEquals("sin(0)+1", d.field().getText().toString());
        assertEquals("1", us.evveno.android.server.AppRun.result(a, 0));
    }

    @Test
    public void historyIsKeptPerWorkspaceAcrossRestarts() throws Exception {
        // a licence granted before the calculator starts unlocks the workspaces
        d.launch(() -> AppPreferences.saveNoAdsState(
                AppPreferences.defaultPrefs(org.robolectric.RuntimeEnvironment.getApplication()), "nafull"));
        FracActivity a = d.activity();
        WorkspaceSwitchView ws = a.findViewById(ViewIds.workspaceSwitchView);
        // The switcher is visible here because of the licence saved before the start; after the
        // restart below it is gone.
        assertEquals(View.VISIBLE, ws.getVisibility());
        d.field().getText().clear();
        // The \n starts a second line, so workspace 1 holds 1 and 2+3, with 2+3 current in the
        // field.
        d.type("1\n2+3");
        // a new workspace starts from its own line alone
        ((ViewGroup) ws.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("//workspace 2", a.getExpression());
        d.field().getText().clear();
        d.type("5*5");
        ((ViewGroup) ws.getChildAt(0)).getChildAt(0).performClick();
        // getExpression joins all lines of the current workspace with \n, so switching back
        // restores both lines of workspace 1.
        assertEquals("1\n2+3", a.getExpression());
        ((ViewGroup) ws.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("5*5", a.getExpression());
        // Destroying the activity leaves each workspace's history in its own file, which the next
        // two checks read.
        d.calc.pause().stop().destroy();
        assertTrue(historyFile("history"), historyFile("history").contains("\"expr\":\"2+3\""));
        assertTrue(historyFile("history2"), historyFile("history2").contains("\"expr\":\"5*5\""));
        // each start clears the licence: the restarted calculator is back on workspace 1
        d.launch();
        assertEquals("2+3", d.field().getText().toString());
        assertEquals(View.GONE, d.activity().findViewById(ViewIds.workspaceSwitchView).getVisibility());
    }

    @Test
    public void loadAsTextReplacesTheWorksheetWithTheFileLines() throws Exception {
        FracActivity a = d.launch();
        // Item 1 of the load sub-menu is the load-as-text entry.
        MenuItem load = menu().findItem(ViewIds.menuLoad).getSubMenu().getItem(1);
        assertEquals(a.getString(StringIds.load_as_text_menu), load.getTitle().toString());
        invoke(load);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                shadowOf(a).getNextStartedActivityForResult();
        assertEquals(123, pick.requestCode);
        // The started intent is a chooser; the intent it wraps in EXTRA_INTENT asks for plain-text
        // content.
        Intent chosen = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, chosen.getAction());
        assertEquals("text/plain", chosen.getType());
        File file = new File(a.getCacheDir(), "sheet.txt");
        Files.write(file.toPath(), "x=3/4\nx+1/4".getBytes(StandardCharsets.UTF_8));
        // The result carries the URI of a two-line file written just above, as a picker's answer
        // would.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        d.waitComputed();
        assertEquals(2, a.history.size());
        // Each file line becomes a worksheet line, and the last one is current in the field; with
        // x = 3/4, x + 1/4 is 1.
        assertEquals("x+1/4", d.field().getText().toString());
        assertTrue(a.history.getAt(1).getRenderedText(),
                a.history.getAt(1).getRenderedText().contains("<mn>1</mn>"));
        // The saved history JSON escapes each / as \/ inside its strings, so the check matches the
        // escaped form.
        assertTrue(historyFile("history"),
                historyFile("history").contains("[{\"expr\":\"x=3\\/4\"},{\"expr\":\"x+1\\/4\"}]"));
    }

    @Test
    public void saveAsTextAndAsImageThroughTheShareProvider() throws Exception {
        FracActivity a = d.launch();
        d.waitComputed();
        Menu save = menu().findItem(ViewIds.menuSave).getSubMenu();
        assertEquals(a.getString(StringIds.save_as_text_menu), save.getItem(1).getTitle().toString());
        Uri text = ShareContentProvider.buildUri("Text");
        try (Cursor c = a.getContentResolver().query(text, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The provider's Text URI reports a display name made of the activity title plus .txt.
            assertEquals(a.getTitle() + ".txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        assertEquals("1/2+1 2/3", readProvider(text));
        Uri image = ShareContentProvider.buildUri("Screen");
        assertEquals("image/png", a.getContentResolver().getType(image));
        // readProvider decodes bytes as ISO-8859-1, which maps each byte 0–255 to one char;
        // encoding back with the same charset gives the original PNG bytes.
        byte[] png = readProvider(image).getBytes(StandardCharsets.ISO_8859_1);
        Bitmap bmp = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(bmp);
        // The PNG has the math view's drawing size, not the window's size.
        assertEquals(d.mathView().getDrawWidth(), bmp.getWidth());
        assertEquals(d.mathView().getDrawHeight(), bmp.getHeight());
    }

    /** Reads a share URI; its writer task runs at once (Robolectric's pipe is a file). */
    private String readProvider(Uri uri) throws Exception {
        // With the executor set to run tasks inline, the writer task runs before the stream is
        // read. Passing null later clears the override.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        InputStream in = d.activity().getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        ShadowPausedAsyncTask.overrideExecutor(null);
        return out.toString("ISO-8859-1");
    }

    @Test
    public void errorButtonOpensTheReportDialogAndResetClears() throws Exception {
        FracActivity a = d.launch();
        d.waitComputed();
        // a worksheet still computing after 30 s is stopped and reported
        java.util.List<Runnable> work = new java.util.ArrayList<>();
        // Tasks are queued instead of run, so the computation started by setText cannot finish
        // before the timeout fires.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        d.field().setText("2+2");
        // Moves the main looper's clock 31 s, one second past the 30 s limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held tasks run only after the timeout, and the error button is still expected to be
        // visible.
        for (Runnable r : work) r.run();
        CalculatorDriver.idle();
        View button = a.findViewById(ViewIds.buttonError);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Timeout", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button resets: the history is back to one item and the field is empty.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        CalculatorDriver.idle();
        assertEquals(1, a.history.size());
        assertEquals("", d.field().getText().toString());
    }
}
