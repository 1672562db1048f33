/*
 * Sizes a blank box from the space style's lengths; it reports itself empty and draws nothing of
 * its own. Its cursor methods choose the box's left or right edge from the cursor range, and
 * collectChildren gives it one null slot in the token list when a range is set.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class SpaceElement extends LayoutNode {
    protected SpaceStyle style;

    public SpaceElement(SpaceStyle style) {
        super(style);
        this.style = style;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void measure(MeasureContext context, LayoutNode parent) {
        super.measure(context, parent);
        paint = new Paint(context.getPaint());
        paint.setTextSize(page.fontSize);
        bounds = new RectF();
        // baseFont sets the width, subFont the extent above the baseline, superFont the extent
        // below; a null length leaves that side at 0.
        if (style.baseFont != null) {
            bounds.right = context.toPixels(style.baseFont, paint);
        }
        if (style.subFont != null) {
            bounds.top = -context.toPixels(style.subFont, paint);
        }
        if (style.superFont != null) {
            bounds.bottom = context.toPixels(style.superFont, paint);
        }
        // A positive width with zero height gets one unit above the baseline so the box is not
        // flat.
        if (bounds.right > 0 && bounds.height() == 0) {
            bounds.top = -1;
        }
        expandBounds(context, bounds, page.cramped);
    }

    protected static boolean debugEnabled = false;
    protected static Paint debugPaint;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (debugEnabled && debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            debugPaint.setStrokeWidth(1.0f);
            debugPaint.setColor(0xffffff80);
        }
    }

    @Override
    public StyleAttributes getSpec() {
        return getStyle();
    }

    public SpaceStyle getStyle() {
        return style;
    }

    @Override
    public int getCursorFlagsAt(float x) {
        // the low 12 bits hold the index, the higher bits are position flags
        if (cursorRange != null) {
            // A zero-length range returns its end, flagged 0x2000000 at position 0 and 0x1000000
            // elsewhere; a longer range returns the start with 0x1000000 left of center, the end
            // with 0x2000000 otherwise.
            if (cursorRange.start == cursorRange.end) {
                if (cursorRange.end == 0) {
                    return cursorRange.end | 0x2000000;
                } else {
                    return cursorRange.end | 0x1000000;
                }
            } else {
                if (x < bounds.centerX()) {
                    return cursorRange.start | 0x1000000;
                } else {
                    return cursorRange.end | 0x2000000;
                }
            }
        }
        return -1;
    }

    @Override
    public float getCursorX(int index) {
        if (cursorRange != null) {
            if (cursorRange.start == cursorRange.end) { //zero-length
                if (cursorRange.end == 0) {
                    return bounds.right;
                } else {
                    return bounds.left;
                }
            } else {
                // Compares only the low 12 bits: with range 4 to 5, index 5 is past the start and
                // maps to the right edge.
                if ((index & 0xfff) <= cursorRange.start) {
                    return bounds.left;
                } else {
                    return bounds.right;
                }
            }
        }
        // Float.MIN_VALUE, the smallest positive float, is returned when no cursor range is set.
        return Float.MIN_VALUE;
    }

    @Override
    public void collectChildren(List<LayoutNode> tokens) {
        if (cursorRange != null) {
            tokens.add(null);
        }
    }

    @Override
    public String toString() {
        return "MSpace []";
    }

}
