/*
 * Robolectric tests of the calculator worksheet with native graphics, so text is measured and
 * drawn for real. Each test starts StartActivity and takes the intent it sends to build
 * FracActivity. It then polls until the worksheet has been computed before touching the view.
 * Touches are made in the view's coordinates and moved into window coordinates, so they go through
 * the activity's own touch dispatch. The checks cover stacking and wrapping of lines, taps on
 * numbers and answers, the spinner and error icon, drag scrolling, pinch zoom and the keyboard
 * drawer.
 */
package us.evveno.android.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import us.evveno.android.frac.FracActivity;
import us.evveno.android.frac.StartActivity;
import us.evveno.android.frac.base.ViewIds;
import us.evveno.android.layout.FractionNode;
import us.evveno.android.layout.LayoutNode;
import us.evveno.android.util.AppPreferences;

/**
 * The worksheet of the calculator as the launcher starts it, with real text measuring.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MathViewTest {

    /**
     * Set by launch; every test calls launch before using it.
     */
    private FracActivity activity;
    private MathView view;

    private static void idle() {
        // Runs every task now queued on the paused main looper, including ones posted by the tasks
        // it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts StartActivity, then the calculator it opens on the line expr, and waits for the worksheet. */
    private void launch(String expr, String... prefs) throws InterruptedException {
        // Stores the worksheet text under "fracExpr" for the calculator to open.
        SharedPreferences.Editor ed = AppPreferences.defaultPrefs(RuntimeEnvironment.getApplication()).edit();
        ed.putString("fracExpr", expr);
        for (int i = 0; i < prefs.length; i += 2) {
            // Each pref pair is stored as a boolean, so any value other than "true", in any letter
            // case, becomes false.
            ed.putBoolean(prefs[i], Boolean.parseBoolean(prefs[i + 1]));
        }
        ed.commit();
        // setup takes the activity through create, start and resume.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = null;
        // Polls for up to ten seconds, idling the main looper and sleeping 10 ms each round, until
        // StartActivity has started another activity.
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            idle();
            next = shadowOf(start).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull("StartActivity started nothing", next);
        // Building from the very intent StartActivity sent keeps its extras for the calculator.
        activity = Robolectric.buildActivity(FracActivity.class, next).setup().get();
        view = activity.findViewById(ViewIds.mathView);
        waitComputed();
    }

    private void waitComputed() throws InterruptedException {
        // The computation may take longer than the launch, hence a thirty-second limit.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            // Computed means all three hold in the same pass: the document exists, the progress
            // view is not visible, and the first entry's cursor listener is no longer dirty.
            if (view.document != null && activity.findViewById(ViewIds.progressView).getVisibility() != View.VISIBLE
                    && !view.document.getEntry(0).cursorListener.isDirty()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when the limit passes without a computed worksheet.
        throw new AssertionError("worksheet not computed");
    }

    /** Delivers e, given in the view's coordinates, through the window as a real touch. */
    private void dispatch(MotionEvent e) {
        int[] at = new int[2];
        // getLocationInWindow gives the view's top-left corner in the window; adding it turns view
        // coordinates into window coordinates.
        view.getLocationInWindow(at);
        e.offsetLocation(at[0], at[1]);
        activity.dispatchTouchEvent(e);
        // The event is recycled after dispatch, so callers must not keep it.
        e.recycle();
    }

    private void touch(int action, float x, float y, long down) {
        // downTime stays that of ACTION_DOWN for the whole gesture, while eventTime is the current
        // uptime.
        dispatch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Taps node at this fraction of its width; on screen a point is padding + total offset * zoom. */
    private void tap(LayoutNode node, float fraction) {
        RectF b = node.getBounds();
        // Example: padding 10, total offset x 20, left 0, width 40, fraction 0.5, zoom 1.5 gives
        // 10 + (20 + 0 + 20) * 1.5 = 70 px.
        tapAt(view.padding + (node.getTotalOffsetX() + b.left + b.width() * fraction) * view.zoomScale,
                view.padding + (node.getTotalOffsetY() + b.centerY()) * view.zoomScale);
    }

    private void tapAt(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        // Down and up at the same point with no time between them make a tap.
        touch(MotionEvent.ACTION_UP, x, y, down);
        // Lets the handlers posted by the tap run before the test checks the result.
        idle();
    }

    private static FractionNode fraction(LayoutNode node) {
        // The node's string is the failure message, so a failing check shows what was found
        // instead.
        assertTrue(String.valueOf(node), node instanceof FractionNode);
        return (FractionNode) node;
    }

    private static String text(LayoutNode node) {
        // Casts to MNumber; any other node throws ClassCastException.
        return ((us.evveno.android.layout.MNumber) node).getText();
    }

    @Test
    public void narrowLineStaysInPlace() throws Exception {
        // With answers off, the line is laid out as typed.
        launch("3/8", "showAnswer", "false");
        FormulaBox entry = view.document.getEntry(0);
        // A line narrower than the view is not shifted sideways.
        assertEquals(0f, entry.cursorListener.getShiftX(), 0f);
    }

    @Test
    public void typedLineIsStackedAndBreaksAtTheViewWidth() throws Exception {
        // The long sum forces the line past the view width, so it must break.
        launch("1/2+1 2/3+100+200+300+400+500+600+700", "showAnswer", "false");
        FormulaBox entry = view.document.getEntry(0);
        List<LayoutNode> all = new ArrayList<LayoutNode>();
        List<LayoutNode> fractions = new ArrayList<LayoutNode>();
        entry.cursorListener.getFormat().collectChildren(all);
        for (LayoutNode node : all) {
            // The collected list can hold the same node more than once; contains keeps each
            // fraction once.
            if (node instanceof FractionNode && !fractions.contains(node)) {
                fractions.add(node);
            }
        }
        assertEquals(2, fractions.size());
        // The numerator of 1/2 and the denominator of 2/3 show that both fractions are drawn
        // stacked.
        assertEquals("1", text(fraction(fractions.get(0)).getNumerator()));
        assertEquals("3", text(fraction(fractions.get(1)).getDenominator()));
        // The line breaks into several rows, each no wider than maxWidth, and maxWidth stays below
        // the view's content width.
        assertTrue(entry.lines.size() > 1);
        for (LineBox line : entry.lines) {
            assertTrue(line.getBounds().width() <= entry.maxWidth);
        }
        assertTrue(entry.maxWidth < view.contentWidth);
    }

    @Test
    public void entryFrameFillsNothingSoTheGrayLabelStaysReadable() throws Exception {
        // A definition followed by a label comment, the case whose gray label must stay readable.
        launch("x=1/2 //half");
        RectF b = view.document.getEntry(0).getBounds();
        // An ARGB_8888 bitmap starts fully transparent, so only drawn pixels become opaque.
        Bitmap bitmap = Bitmap.createBitmap((int) b.width(), (int) b.height(), Bitmap.Config.ARGB_8888);
        view.document.getEntry(0).draw(new Canvas(bitmap));
        int opaque = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Counts the fully opaque pixels; antialiased edges are not counted.
                opaque += Color.alpha(bitmap.getPixel(x, y)) == 255 ? 1 : 0;
            }
        }
        // the frame and the text only
        assertTrue(opaque + " opaque", opaque < bitmap.getWidth() * bitmap.getHeight() / 4);
    }

    @Test
    public void longAnswerWrapsInChunksThatKeepTheCopyText() throws Exception {
        // 2^300 has 91 digits, far wider than one row.
        launch("2^300");
        String answer = "2037035976334486086268445688409378161051468393665936250636140449354381299763336706183397376";
        FormulaBox entry = view.document.getEntry(0);
        StringBuilder digits = new StringBuilder();
        for (LineBox line : entry.lines) {
            for (LayoutNode node : line.nodes) {
                // No chunk may reach past the entry's width.
                assertTrue(node.getBounds().right <= entry.maxWidth);
                // Only answer chunks carry a link label; the typed input and the = sign carry
                // none.
                if (node.getLinkLabel() == null) {
                    continue; // the typed input and = before the answer
                }
                digits.append(text(node));
                // Every chunk carries the whole answer as its label, so copying from any chunk
                // gives all the digits.
                assertEquals(answer, node.getLinkLabel());
            }
        }
        assertTrue(entry.lines.size() > 1);
        // The chunk texts, joined in order, rebuild the full answer.
        assertEquals(answer, digits.toString());
    }

    @Test
    public void tapOnANumberSelectsItsLineAndMovesTheTextCursor() throws Exception {
        launch("12+345", "showAnswer", "false");
        // Types a newline and then 7; the field then holds only the new line.
        us.evveno.android.server.AppRun.type(activity, "\n7");
        waitComputed();
        EditText field = activity.findViewById(ViewIds.exprText);
        assertEquals("7", field.getText().toString());
        // the new line went before the first, as the caret was at its start
        LineBox line = view.document.getEntry(1).lines.get(0);
        // Entry 1 is the original line; its nodes are 12, + and 345, so index 2 is 345.
        LayoutNode number = line.nodes.get(2);
        assertEquals("345", text(number));
        tap(number, 0.5f);
        // Tapping a number makes its line the one in the text field.
        assertEquals("12+345", field.getText().toString());
        // A tap at half the width of 345, which spans text offsets 3 to 6, leaves a collapsed
        // caret at 4.
        assertEquals(4, field.getSelectionStart());
        assertEquals(4, field.getSelectionEnd());
        // Near the right edge of 345, the caret goes to its end, offset 6.
        tap(number, 0.95f);
        assertEquals(6, field.getSelectionStart());
        // Near the left edge of 12, the caret goes to the start of the line.
        tap(line.nodes.get(0), 0.05f);
        assertEquals(0, field.getSelectionStart());
    }

    @Test
    public void tapOnTheAnswerOffersCopy() throws Exception {
        // Worked: 1/2 + 1 2/3 = 3/6 + 10/6 = 13/6.
        launch("1/2+1 2/3");
        List<LayoutNode> nodes = view.document.getEntry(0).lines.get(0).nodes;
        // The answer is the last node of the first row.
        FractionNode answer = fraction(nodes.get(nodes.size() - 1));
        assertEquals("13", text(answer.getNumerator()));
        assertEquals("6", text(answer.getDenominator()));
        assertFalse(view.copyPopup.isShowing());
        tap(answer, 0.5f);
        assertTrue(view.copyPopup.isShowing());
        android.widget.Toolbar bar = view.copyPopup.getContentView().findViewById(ViewIds.copy_toolbar);
        // Runs the copy action of the popup's toolbar as a tap on it would.
        assertTrue(bar.getMenu().performIdentifierAction(android.R.id.copy, 0));
        android.content.ClipboardManager clip = (android.content.ClipboardManager)
                activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard gets the answer in linear form, and the popup closes.
        assertEquals("13/6", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(view.copyPopup.isShowing());
    }

    @Test
    public void spinnerWhileComputingThenErrorIconWithItsDialog() throws Exception {
        launch("1/2+1 2/3");
        View progress = activity.findViewById(ViewIds.progressView);
        View errorButton = activity.findViewById(ViewIds.buttonError);
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask background work now waits in this executor until runAll, so the test can
        // observe the steps in between.
        ShadowPausedAsyncTask.overrideExecutor(background);
        EditText field = activity.findViewById(ViewIds.exprText);
        // The trailing "+" makes the line invalid and starts a new run.
        field.getText().append("+");
        idle();
        // Runs the queued background work, then a single main-thread task; after that task the
        // spinner is visible.
        background.runAll();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Running the remaining main-thread tasks hides the spinner again.
        idle();
        assertEquals(View.GONE, progress.getVisibility());
        background.shutdown();
        // the bad line is marked by the icon, the run itself went well
        FormulaBox entry = view.document.getEntry(0);
        // The entry still has metrics, so it stays laid out with its error.
        assertNotNull(entry.getMetrics());
        // The error button stays hidden; the icon drawn in the worksheet marks the bad line
        // instead.
        assertEquals(View.GONE, errorButton.getVisibility());
        // The document width is the entry width plus the right padding plus the error icon's
        // width, which makes room for the icon.
        assertEquals(entry.getBounds().width() + view.document.getPaddingRight() + view.errorDrawable.getIntrinsicWidth(),
                view.document.getBounds().width(), 0.01f);
        assertNull(ShadowDialog.getLatestDialog());
        // the icon right of the entry opens the error dialog
        tapAt(view.padding + entry.getTotalOffsetX() + entry.getBounds().right + view.document.getPaddingRight() + 4,
                view.padding + entry.getTotalOffsetY() + entry.getBounds().centerY());
        // A tap 4 px right of the entry's right edge and padding lands on the icon and opens the
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dragScrollsTheWorksheet() throws Exception {
        launch("1/2");
        long down = SystemClock.uptimeMillis();
        // Down at y 40, a move 100 px down, then up at the new point.
        touch(MotionEvent.ACTION_DOWN, 100, 40, down);
        touch(MotionEvent.ACTION_MOVE, 100, 140, down);
        touch(MotionEvent.ACTION_UP, 100, 140, down);
        // the worksheet follows the finger once it has moved past the slop
        int slop = android.view.ViewConfiguration.get(activity).getScaledTouchSlop();
        // Worked: if the slop were 16 px, the expected offset would be 100 - 16 * 5 / 8 = 90,
        // within 1 px.
        assertEquals(100 - slop * 5 / 8f, view.document.getOffsetY(), 1f);
    }

    private void pinch(int action, float span, long down) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The two pointers sit at 150 ± span/2 on one row, so the distance between them is
            // exactly span.
            coords[i].x = 150 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 40;
        }
        // Two pointers, pressure 1, size 1, no meta state, buttons or flags.
        dispatch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchZoomStaysWithinLimitsAndDoubleTapResets() throws Exception {
        launch("1/2+1 2/3");
        int width = view.document.getEntry(0).maxWidth;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 100, 40, down);
        // Pointer index 1 goes down; the index is shifted into the action bits.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, down);
        pinch(MotionEvent.ACTION_MOVE, 150, down);
        // Span 100 to 150 gives a zoom of 150 / 100 = 1.5.
        assertEquals(1.5f, view.getZoomScale(), 0.001f);
        pinch(MotionEvent.ACTION_MOVE, 290, down);
        // 290 / 100 = 2.9 is capped at 2.0.
        assertEquals(2.0f, view.getZoomScale(), 0.001f);
        pinch(MotionEvent.ACTION_MOVE, 20, down);
        // 20 / 100 = 0.2 is raised to the lower limit 0.5.
        assertEquals(0.5f, view.getZoomScale(), 0.001f);
        pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, down);
        touch(MotionEvent.ACTION_UP, 100, 40, down);
        // the layout is measured again at the new zoom
        assertEquals(view.contentWidth, view.document.getEntry(0).maxWidth - width);
        for (int i = 0; i < 2; i++) {
            // Advances the paused clock 100 ms before each tap, so the two taps count as a double
            // tap.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            tapAt(20, 40);
        }
        // The double tap sets the zoom back to 1.
        assertEquals(1f, view.getZoomScale(), 0f);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void keyboardDrawerLiesOverTheWorksheetSoTwoLinesStayInPlace() throws Exception {
        launch("1/2");
        // Long-presses delete, then types the two lines through the math keyboard's listener.
        activity.findViewById(ViewIds.buttonDelete).performLongClick();
        us.evveno.android.kbd.KeyboardActionListener keys = ((us.evveno.android.kbd.KeyboardView)
                activity.findViewById(ViewIds.kbd_math)).getOnKeyboardActionListener();
        for (char ch : "1/2+1 2/3\nAns*3".toCharArray()) {
            // Key code 10 is the newline character; every other character is committed as text.
            if (ch == '\n') keys.onKey(10, null); else keys.commitText(String.valueOf(ch), null);
        }
        waitComputed();
        // The first entry stays at the top, so opening the keyboard drawer does not push the
        // worksheet up.
        assertEquals(0f, view.document.getEntry(0).getTotalOffsetY(), 0f);
    }
}
