/*
 * Renders a KeyboardLayout scaled to the view and maps touches back into keyboard coordinates to
 * drive a KeyboardActionListener. setKeyboard builds the layout for the current width, onMeasure
 * derives scaleX and scaleY, and onDraw and keyAt use the same pair so drawing and hit tests
 * agree. The touch fields are shared by onTouchEvent, the two posted runnables and the popup
 * helpers; closing resets them and cancels both runnables, and every press starts by calling it.
 */
package us.evveno.android.kbd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * Draws the keys of a {@link KeyboardLayout} and turns touches into calls of a
 * {@link KeyboardActionListener}: a tap types the key, a held repeatable key repeats, a long press
 * on a key with popup keys shows them above it (slide to one and lift to type it), a sideways
 * drag scrolls the panels of a keyboard that has several, or otherwise swipes to the next
 * keyboard.
 */
public class KeyboardView extends View {

    /**
     * Delays in milliseconds for postDelayed: a hold of 400 ms opens popups or starts repeating,
     * and repeats then fire every 50 ms, twenty a second.
     */
    private static final int LONG_PRESS_DELAY = 400;
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;

    private KeyboardActionListener listener;
    private KeyboardLayout keyboard;
    private int keyboardResId;
    private boolean darkKeyboard;
    private boolean resizeKeyboard;
    /**
     * Factors from keyboard units to pixels, set in onMeasure; keyAt and selectPopupKey divide by
     * them to map touches back.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;

    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF keyRect = new RectF();
    private final Rect iconRect = new Rect();
    private float keyInset;
    private float keyRadius;
    private int touchSlop;

    // touch state
    private Key pressedKey;
    /**
     * Set once a drag passes the horizontal threshold; from then on the gesture only scrolls, and
     * long press and repeat stay off.
     */
    private boolean scrolling;
    /**
     * True once the pressed key was already typed by repeat or replaced by a popup, so lifting the
     * finger does not type it again.
     */
    private boolean consumed;
    private float downX, downY, lastX;
    /**
     * Not null exactly while a popup is showing: showPopup sets it and closing clears it.
     */
    private List<Key> popupKeys;
    private Key popupSelected;
    private float popupX, popupY;
    private int popupWidth, popupHeight;

    /**
     * Posted on press of a non-repeatable key with popup keys; the checks skip it when the press
     * ended or turned into a scroll before it ran.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (pressedKey != null && !scrolling) {
                showPopup(pressedKey);
            }
        }
    };

    /**
     * Types the held key and reposts itself until the press ends; closing and the move and up
     * handlers remove it. Setting consumed stops the lift from typing one more.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (pressedKey != null && pressedKey.repeatable && !scrolling) {
                consumed = true;
                dispatchKey(pressedKey);
                postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public KeyboardView(Context context) {
        super(context);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        keyInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        keyRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextAlign(Paint.Align.RIGHT);
        setClickable(true);
    }

    public void setOnKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener;
    }

    public KeyboardActionListener getOnKeyboardActionListener() {
        return listener;
    }

    /**
     * Shows the keyboard of this xml resource (its id is also the keyboard's code).
     */
    public void setKeyboard(int xmlResId) {
        // Ends any gesture on the old keyboard first, so no key, popup or pending runnable refers
        // to keys that are about to be replaced.
        closing();
        keyboardResId = xmlResId;
        // Built once for the current width; a later change of width scales the drawing.
        keyboard = new KeyboardLayout(getResources(), keyboardResId, keyboardResId,
                getWidth() - getPaddingLeft() - getPaddingRight(), 0);
        requestLayout();
        invalidate();
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    /**
     * Ends any touch in progress: releases the pressed key and hides the popup keys.
     */
    public void closing() {
        removeCallbacks(longPress);
        removeCallbacks(repeat);
        if (pressedKey != null) {
            pressedKey.pressed = false;
            pressedKey = null;
        }
        popupKeys = null;
        popupSelected = null;
        scrolling = false;
        invalidate();
    }

    public boolean isShifted() {
        return keyboard != null && keyboard.isShifted();
    }

    public void setShifted(boolean shifted) {
        if (keyboard != null && keyboard.setShifted(shifted)) {
            invalidate();
        }
    }

    public void setDarkKeyboard(boolean darkKeyboard) {
        this.darkKeyboard = darkKeyboard;
        invalidate();
    }

    /**
     * When set, a keyboard taller than 40% of the screen is squeezed to that height.
     */
    public void setResizeKeyboard(boolean resizeKeyboard) {
        this.resizeKeyboard = resizeKeyboard;
        requestLayout();
        invalidate();
    }

    /**
     * Redraws after the keyboard's state changed from outside (shift, scrolled panels).
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        scaleX = 1f;
        if (keyboard != null && keyboard.keyboardWidth > 0) {
            // Example: a 1080 px view with no padding and a keyboard built 720 wide gives scaleX
            // 1.5; every key is drawn and hit-tested through this factor.
            scaleX = (width - getPaddingLeft() - getPaddingRight()) / (float) keyboard.keyboardWidth;
        }
        int contentHeight = keyboard != null ? keyboard.getHeight() : 0;
        scaleY = 1f;
        // Only shrinks: on a 2000 px tall screen the limit is 800, so content 1000 high gets
        // scaleY 0.8 while content 600 high keeps 1.
        if (resizeKeyboard && contentHeight > 0) {
            float max = getResources().getDisplayMetrics().heightPixels * 0.4f;
            if (contentHeight > max) {
                scaleY = max / contentHeight;
            }
        }
        int height = Math.round(contentHeight * scaleY) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    // ---- drawing

    private int keyColor(Key key) {
        // Precedence: pressed or selected popup key, then a key that is on, then a command key
        // (style command or a negative first code), then a plain key.
        if (key.pressed || key == popupSelected) {
            return darkKeyboard ? 0xff616161 : 0xffbdbdbd;
        }
        if (key.on) {
            return darkKeyboard ? 0xff1565c0 : 0xff90caf9;
        }
        boolean command = key.style != null && "command".contentEquals(key.style)
                || key.codes != null && key.codes.length > 0 && key.codes[0] < 0;
        if (command) {
            return darkKeyboard ? 0xff303030 : 0xffe0e0e0;
        }
        return darkKeyboard ? 0xff424242 : 0xfffafafa;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(darkKeyboard ? 0xff212121 : 0xffcfd8dc);
        if (keyboard == null) {
            return;
        }
        // Padding and scale apply only between save and restore, so keys and popup are laid out in
        // keyboard units while the background covers the whole view.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.scale(scaleX, scaleY);
        for (Key key : keyboard.getKeys()) {
            int left = key.getLeft();
            int width = key.getPixelWidth();
            if (left + width < 0 || left > keyboard.keyboardWidth) {
                continue;
            }
            drawKey(canvas, key, left, key.yPos, width, key.height, key.getStateSet());
        }
        // The popup is drawn last so it lies over the keys; its backing rectangle extends keyInset
        // beyond the keys' extent, and each popup key is placed relative to popupX and popupY.
        if (popupKeys != null) {
            keyRect.set(popupX - keyInset, popupY - keyInset, popupX + popupWidth + keyInset,
                    popupY + popupHeight + keyInset);
            keyPaint.setColor(darkKeyboard ? 0xff000000 : 0xff90a4ae);
            canvas.drawRoundRect(keyRect, keyRadius, keyRadius, keyPaint);
            for (Key key : popupKeys) {
                drawKey(canvas, key, Math.round(popupX + key.xPos), Math.round(popupY + key.yPos),
                        key.width, key.height, key.getStateSet());
            }
        }
        canvas.restore();
    }

    private void drawKey(Canvas canvas, Key key, int left, int top, int width, int height, int[] state) {
        keyRect.set(left + keyInset, top + keyInset, left + width - keyInset, top + height - keyInset);
        keyPaint.setColor(keyColor(key));
        canvas.drawRoundRect(keyRect, keyRadius, keyRadius, keyPaint);
        int textColor = darkKeyboard ? 0xfff5f5f5 : 0xff212121;
        if (key.icon != null) {
            Drawable icon = key.icon;
            icon.setState(state);
            // An icon without an intrinsic size takes half the key, and any icon is capped at the
            // key size and centred; a 100 by 80 key gives a 50 by 40 icon in that case.
            int iw = Math.min(icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : width / 2, width);
            int ih = Math.min(icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : height / 2, height);
            iconRect.set(left + (width - iw) / 2, top + (height - ih) / 2,
                    left + (width + iw) / 2, top + (height + ih) / 2);
            icon.setBounds(iconRect);
            icon.setTint(textColor);
            icon.draw(canvas);
        } else if (key.label != null) {
            String label = key.label.toString();
            // Only the drawn label changes case while shifted, and only for one-character labels
            // of keys with output text; what gets typed is left alone here.
            if (isShifted() && label.length() == 1 && key.outputText != null) {
                label = label.toUpperCase(java.util.Locale.US);
            }
            // Default size is 42% of the smaller side, cut to 75% for labels over two characters,
            // then scaled to fit the inner width: a 100 by 80 key gives 33.6, or 25.2 for a
            // three-letter label.
            float size = key.textSize > 0 ? key.textSize : Math.min(height, width) * 0.42f;
            if (label.length() > 2) {
                size *= 0.75f;
            }
            textPaint.setTextSize(size);
            textPaint.setTypeface(label.length() > 1 ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            float tw = textPaint.measureText(label);
            if (tw > width - 2 * keyInset) {
                textPaint.setTextSize(size * (width - 2 * keyInset) / tw);
            }
            textPaint.setColor(textColor);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting their mean puts the text's
            // vertical centre on the key's centre.
            float baseline = top + height / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(label, left + width / 2f, baseline, textPaint);
        }
        // The corner mark is the key's hint, or an ellipsis when the key has popup keys but no
        // hint, drawn at 20% of the smaller side inside the top-right inset.
        if (key.hint != null || key.popupKeys != null && key.popupKeys.size() > 0) {
            hintPaint.setColor(darkKeyboard ? 0xff9e9e9e : 0xff757575);
            hintPaint.setTextSize(Math.min(height, width) * 0.2f);
            String hint = key.hint != null ? key.hint.toString() : "\u2026";
            canvas.drawText(hint, left + width - 2 * keyInset, top + 2 * keyInset - hintPaint.ascent(), hintPaint);
        }
    }

    // ---- touch

    private Key keyAt(float x, float y) {
        if (keyboard == null) {
            return null;
        }
        // Undoes padding and scale to get keyboard units, then among keys whose hit test accepts
        // the point picks the one with the smallest squared distance; on a tie the earlier key in
        // list order stays.
        int ix = Math.round((x - getPaddingLeft()) / scaleX);
        int iy = Math.round((y - getPaddingTop()) / scaleY);
        Key best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Key key : keyboard.getKeys()) {
            if (key.hitTest(ix, iy)) {
                int d = key.distanceSquared(ix, iy);
                if (d < bestDistance) {
                    best = key;
                    bestDistance = d;
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (keyboard == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // closing clears whatever the previous gesture left. A repeatable key schedules
                // repeat, otherwise a key with popup keys schedules the long press, so no key gets
                // both.
                closing();
                downX = lastX = x;
                downY = y;
                consumed = false;
                pressedKey = keyAt(x, y);
                if (pressedKey != null) {
                    pressedKey.press();
                    int code = codeOf(pressedKey);
                    if (listener != null) {
                        listener.onPress(code);
                    }
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    if (pressedKey.repeatable) {
                        postDelayed(repeat, REPEAT_START_DELAY);
                    } else if (pressedKey.popupKeys != null && pressedKey.popupKeys.size() > 0) {
                        postDelayed(longPress, LONG_PRESS_DELAY);
                    }
                    invalidate();
                }
                // True even when no key is under the finger, so the view still receives the move
                // and up events that make swipes.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (popupKeys != null) {
                    selectPopupKey(x);
                    return true;
                }
                // Scrolling starts when horizontal travel exceeds both twice the touch slop and
                // the vertical travel: with a slop of 16 px, more than 32 px. pressedKey is kept
                // so onRelease still goes out on lift.
                if (!scrolling && Math.abs(x - downX) > touchSlop * 2
                        && Math.abs(x - downX) > Math.abs(y - downY)) {
                    scrolling = true;
                    removeCallbacks(longPress);
                    removeCallbacks(repeat);
                    if (pressedKey != null) {
                        pressedKey.pressed = false;
                    }
                }
                if (scrolling) {
                    // The pixel delta is divided by scaleX into keyboard units; lastX advances on
                    // every move so no part of the drag is counted twice.
                    if (keyboard.scrollBy((x - lastX) / scaleX)) {
                        invalidate();
                    }
                    lastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                removeCallbacks(repeat);
                // The choice is read before closing clears popupSelected, and the held key is
                // released before the chosen popup key is typed.
                if (popupKeys != null) {
                    selectPopupKey(x);
                    Key chosen = popupSelected;
                    if (pressedKey != null) {
                        releaseKey(pressedKey);
                    }
                    closing();
                    if (chosen != null) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        dispatchKey(chosen);
                    }
                    return true;
                }
                if (scrolling) {
                    float dx = x - downX;
                    // A keyboard with sticky rows or wider than keyboardWidth has panels, which
                    // snapRows settles; otherwise a drag over a quarter of the view, 270 px on a
                    // 1080 px view, is reported as a swipe.
                    boolean panels = keyboard.isLeftSticky() || keyboard.isRightSticky()
                            || keyboard.getWidth() > keyboard.keyboardWidth;
                    if (panels) {
                        keyboard.snapRows();
                    } else if (listener != null && Math.abs(dx) > getWidth() / 4f) {
                        if (dx > 0) {
                            listener.swipeRight();
                        } else {
                            listener.swipeLeft();
                        }
                    }
                    if (pressedKey != null && listener != null) {
                        listener.onRelease(codeOf(pressedKey));
                    }
                    closing();
                    return true;
                }
                // A plain tap types its key on lift, unless repeat or a popup already consumed it.
                if (pressedKey != null) {
                    Key key = pressedKey;
                    releaseKey(key);
                    pressedKey = null;
                    if (!consumed) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        dispatchKey(key);
                    }
                    invalidate();
                } else if (listener != null && Math.abs(y - downY) > getHeight() / 3f) {
                    if (y > downY) {
                        listener.swipeDown();
                    } else {
                        listener.swipeUp();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pressedKey != null) {
                    pressedKey.pressed = false;
                    if (listener != null) {
                        listener.onRelease(codeOf(pressedKey));
                    }
                }
                closing();
                return true;
            default:
                return true;
        }
    }

    private void releaseKey(Key key) {
        key.release(true);
        if (listener != null) {
            listener.onRelease(codeOf(key));
        }
    }

    private static int codeOf(Key key) {
        return key.codes != null && key.codes.length > 0 ? key.codes[0] : 0;
    }

    /**
     * Types a key: its output text (with the text after the selection when it has one), or its
     * code.
     */
    private void dispatchKey(Key key) {
        if (listener == null) {
            return;
        }
        // Output text takes priority over the code; afterText goes in as the selection label.
        if (key.outputText != null) {
            listener.commitText(key.outputText, key.afterText);
        } else {
            listener.onKey(codeOf(key), null);
        }
        invalidate();
    }

    private void showPopup(Key key) {
        popupKeys = key.popupKeys;
        popupWidth = 0;
        popupHeight = 0;
        for (Key k : popupKeys) {
            popupWidth = Math.max(popupWidth, k.xPos + k.width);
            popupHeight = Math.max(popupHeight, k.yPos + k.height);
        }
        float centre = key.getLeft() + key.getPixelWidth() / 2f;
        // Centred over the key, then clamped: a 300 wide popup over a key centred at 50 gives
        // -100, clamped to 0. It sits above the key but never above the top edge.
        popupX = Math.max(0, Math.min(centre - popupWidth / 2f, keyboard.keyboardWidth - popupWidth));
        popupY = Math.max(0, key.yPos - popupHeight);
        // Marking the touch consumed stops the lift from typing the long-pressed key; the first
        // selection follows the finger's down position.
        key.pressed = false;
        consumed = true;
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        selectPopupKey(downX);
        invalidate();
    }

    private void selectPopupKey(float x) {
        float px = (x - getPaddingLeft()) / scaleX - popupX;
        Key selected = null;
        for (Key k : popupKeys) {
            // A key's span includes its gap to the left, and a later key in the list wins where
            // spans overlap.
            if (px >= k.xPos - k.gap && px < k.xPos + k.width) {
                selected = k;
            }
        }
        if (selected == null && popupKeys.size() > 0) {
            // A point matching no key selects the first key when left of the popup's origin and
            // the last key otherwise.
            selected = px < 0 ? popupKeys.get(0) : popupKeys.get(popupKeys.size() - 1);
        }
        if (selected != popupSelected) {
            popupSelected = selected;
            invalidate();
        }
    }
}
