package us.evveno.android.frac;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.android.controller.ActivityController;

import us.evveno.android.frac.base.ViewIds;
import us.evveno.android.kbd.Key;
import us.evveno.android.kbd.KeyboardView;
import us.evveno.android.math.MathItem;
import us.evveno.android.math.MathView;
import us.evveno.android.server.AppRun;

/**
 * Test helper: starts the app as the launcher does (StartActivity, then the FracActivity intent
 * it sends), types on the custom keyboard by touch and waits for the worksheet.
 */
public class CalculatorDriver {

    public ActivityController<StartActivity> start;
    public ActivityController<FracActivity> calc;

    /** Starts the launcher activity and, once its splash work is done, the calculator it asks for. */
    public FracActivity launch() throws InterruptedException {
        return launch(null);
    }

    /** As launch(), running beforeCalc between the start screen's work and the calculator's start. */
    public FracActivity launch(Runnable beforeCalc) throws InterruptedException {
        AppRun.startCalculator(beforeCalc);
        start = AppRun.start;
        calc = AppRun.calculator;
        idle();
        return calc.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public FracActivity activity() {
        return calc.get();
    }

    public EditText field() {
        return activity().findViewById(ViewIds.exprText);
    }

    public MathView mathView() {
        return activity().findViewById(ViewIds.mathView);
    }

    public KeyboardView keyboard() {
        return activity().findViewById(ViewIds.kbd_math);
    }

    public Key key(String label) {
        for (Key k : keyboard().getKeyboard().getKeys()) {
            if (k.label != null && label.contentEquals(k.label)) return k;
        }
        throw new AssertionError("no key " + label);
    }

    /** The keyboard's own width, which the view scales to its width. */
    private int kbdWidth() {
        try {
            java.lang.reflect.Field f = keyboard().getKeyboard().getClass().getDeclaredField("keyboardWidth");
            f.setAccessible(true);
            return f.getInt(keyboard().getKeyboard());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private float[] centre(Key k) {
        KeyboardView v = keyboard();
        float sx = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight())
                / (float) kbdWidth();
        return new float[] {v.getPaddingLeft() + (k.getLeft() + k.getPixelWidth() / 2f) * sx,
                v.getPaddingTop() + k.yPos + k.height / 2f};
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        keyboard().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the key with this label. */
    public void tap(String label) {
        float[] c = centre(key(label));
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        idle();
    }

    /** Taps each key in turn, letting the worksheet compute after each as it does between touches. */
    public void keys(String... labels) throws InterruptedException {
        for (String label : labels) {
            tap(label);
            waitComputed();
        }
    }

    /** Taps the middle of v through the window, as a finger does. */
    public void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            activity().dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** Holds the key until its popup shows, slides to the popup key at index and lifts. */
    public void popup(String label, int index) {
        Key k = key(label);
        float[] c = centre(k);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        KeyboardView v = keyboard();
        float sx = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight())
                / (float) kbdWidth();
        int pw = 0;
        for (Key p : k.popupKeys) pw = Math.max(pw, p.xPos + p.width);
        float px = Math.max(0, Math.min(k.getLeft() + k.getPixelWidth() / 2f - pw / 2f,
                kbdWidth() - pw));
        Key p = k.popupKeys.get(index);
        float x = v.getPaddingLeft() + (px + p.xPos + p.width / 2f) * sx;
        touch(MotionEvent.ACTION_MOVE, x, c[1]);
        touch(MotionEvent.ACTION_UP, x, c[1]);
        idle();
    }

    /** Types text as the keyboard does for keys with output text; '\n' is the new-line key. */
    public void type(String text) {
        AppRun.type(activity(), text);
    }

    /** Waits until the worksheet has been computed and laid out (bounded). */
    public void waitComputed() throws InterruptedException {
        AppRun.waitFor("worksheet computed", this::done);
    }

    private boolean done() {
        View progress = activity().findViewById(ViewIds.progressView);
        if (progress.getVisibility() == View.VISIBLE) return false;
        for (MathItem item : activity().history.getItems()) {
            if (item.isDirty() || item.isActive()) return false;
        }
        return true;
    }
}
