/*
 * Draws a radical sign around one base node, scaling every size from the base's height. measure
 * must run before draw: it places the base right of the sign's hook, grows the box for the bar and
 * stroke, and builds the rectangles returned as outer and inner bounds. The cursor methods split x
 * into the hook region, the base and the region past it.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

public class SqrtElement extends LayoutNode {
    protected StyleAttributes style;
    /**
     * Must be set with setBase before applyStyle or measure.
     */
    protected LayoutNode base;

    protected float gap;
    protected float height;
    protected float strokeWidth = 2.25f;

    protected RectF baseRect, indexRect;

    public SqrtElement(StyleAttributes style) {
        super(style);
        this.style = style;
    }

    @Override
    public void applyStyle(MathStyle styleData) {
        super.applyStyle(styleData);
        base.applyStyle(styleData);
    }

    @Override
    public void measure(MeasureContext context, LayoutNode parent) {
        super.measure(context, parent);
        base.measure(context, this);
        RectF bb = base.getBounds();

        this.height = bb.height();
        // With a 40-unit base and 1.5 dp = 3 px, stroke and gap are 3.5, the base sits at 3.5 + 28
        // = 31.5 and the right edge grows by 34 + 3.5 = 37.5.
        strokeWidth = context.dpToPx(1.5f) + height * 0.0125f;
        this.gap = strokeWidth;

        float baseOffsetX = gap + height * 0.7f;
        base.offsetX = baseOffsetX;
        base.offsetY = 0.0f;
        bounds = new RectF(bb);
        bounds.top -= 3 * strokeWidth;
        bounds.bottom += 1 * strokeWidth;
        bounds.right += height * 0.85f + gap;
        expandBounds(context, bounds, page.cramped);

        // baseRect is the full width at the base's height; indexRect is the strip left of the
        // base, full height.
        baseRect = new RectF(bounds.left, bb.top, bounds.right, bb.bottom);
        indexRect = new RectF(bounds.left, bounds.top, baseOffsetX, bounds.bottom);

        paint = new Paint(context.getPaint());
        paint.setTextSize(page.fontSize);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setColor(style.color.getArgb());
        RectF bb = base.getBounds();

        // radical sign: tick, down stroke, up stroke and the bar over the base
        Path path = new Path();
        // The tick rises a little, the stroke runs down 0.6h and climbs 0.96h to bar level, and
        // the bar runs past the base's right edge before a short drop.
        path.moveTo(gap, bb.bottom - height * 0.56f - 0.5f * strokeWidth);
        path.rLineTo(height * 0.16f, -height * 0.08f);
        path.rLineTo(height * 0.30f, height * 0.6f);
        path.rLineTo(height * 0.16f, -height * 0.96f);
        path.rLineTo(bb.right + height * 0.16f, 0);
        path.rLineTo(0, height * 0.09f);
        // Moves back, without drawing, near the valley and strokes the left part again toward the
        // start.
        path.rMoveTo(0, -height * 0.09f);
        path.rMoveTo(-bb.right - height * 0.16f, 0);
        path.rMoveTo(-height * 0.156f, height * 0.936f);
        path.rLineTo(-height * 0.2912f, -height * 0.5822f);
        path.rLineTo(-height * 0.16f, height * 0.08f);

        canvas.drawPath(path, paint);

        canvas.translate(base.offsetX, base.offsetY);
        base.draw(canvas);
        canvas.translate(-base.offsetX, -base.offsetY);
    }

    @Override
    public StyleAttributes getSpec() {
        return style;
    }

    public LayoutNode getBase() {
        return base;
    }

    public void setBase(LayoutNode base) {
        this.base = base;
    }

    @Override
    public RectF getOuterBounds() {
        return baseRect;
    }

    @Override
    public RectF getInnerBounds() {
        return indexRect;
    }

    // the low 12 bits hold the index, the higher bits are position flags
    @Override
    public int getStartIndexAt(float x) {
        // Past the base, end fills the low 12 bits, start is shifted up 12 bits, plus flags
        // 0x2000000 and 0x8000000; over the base the result is -1.
        if (x < base.offsetX) {
            return super.getStartIndexAt(x);
        } else if (x > base.offsetX + base.bounds.right) {
            return cursorRange.end | 0x2000000 | 0x8000000 | cursorRange.start << 12;
        }
        return -1;
    }

    @Override
    public int getEndIndexAt(float x) {
        if (x < base.offsetX) {
            return cursorRange.contentStart;
        } else if (x > base.offsetX + base.bounds.right) {
            return cursorRange.end | 0x2000000 | 0x8000000 | cursorRange.start << 12;
        }
        return -1;
    }

    @Override
    public int getCursorFlagsAt(float x) {
        // Only the left half of the hook region maps to the start.
        if (x < base.offsetX / 2) {
            return cursorRange.start | 0x1000000;
        } else if (x > base.offsetX + base.bounds.right) {
            return cursorRange.end | 0x2000000 | 0x8000000 | cursorRange.start << 12;
        }
        return -1;
    }

    /**
     * Needs a set cursorRange. With start 3, contentStart 4 and end 9, index 4 gives base.offsetX
     * and index 6 gives Float.MIN_VALUE.
     */
    @Override
    public float getCursorX(int index) {
        if ((index & 0xfff) >= cursorRange.end) {
            return bounds.right;
        } else if ((index & 0xfff) <= cursorRange.start) {
            return bounds.left;
        } else if ((index & 0xfff) <= cursorRange.contentStart) {
            return base.offsetX;
        }
        return Float.MIN_VALUE;
    }

    @Override
    public void collectChildren(List<LayoutNode> tokens) {
        // Two null slots bracket the base's tokens; with no range even the base adds none.
        if (cursorRange != null) {
            tokens.add(null);
            base.collectChildren(tokens);
            tokens.add(null);
        }
    }

    @Override
    public String toString() {
        return "MSqrt [base=" + base + "]";
    }

}
