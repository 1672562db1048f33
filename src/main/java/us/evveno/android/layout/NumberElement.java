/*
 * Lays out a number so each character fills one stack column. measure caches the widths of "0" and
 * ".", getWidths reports one natural width per character, and arrange takes the final column
 * widths and gap chosen by the row. draw and getCharBounds then walk the columns left to right,
 * placing each glyph in its column by the arranged alignment, and draw adds the strikes inherited
 * per column from carries.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * A number cell of a stack row, laid out and drawn one character at a time.
 */
public class NumberElement extends Data {
    protected MNumber token;

    protected int length;
    /**
     * One entry per column, appended in call order by inheritStrikes; null means no carry lies
     * above that column.
     */
    protected List<EnumSet<Strike>> strikes2;
    // precompute/cache parameters
    protected int dotIndex;
    /**
     * Widths of "." and "0" from this element's paint; dotWidth is measured only when the text has
     * a dot.
     */
    protected float dotWidth;
    protected float digitWidth;

    // cached parameters
    protected List<Float> widths;
    protected float spacing;

    public NumberElement(MNumber token) {
        super(token.style);
        this.token = token;
        // precompute
        length = token.getText().length();
        strikes2 = new ArrayList<EnumSet<Strike>>(length);
        dotIndex = token.getText().indexOf('.');
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void applyStyle(MathStyle parentSpec) {
        super.applyStyle(parentSpec);
        token.applyStyle(parentSpec);
    }

    @Override
    public void inheritStrikes(Carry carry, int index) {
        if (carry != null) {
            // Appends rather than storing at a position, so calls must come once per column and in
            // column order.
            strikes2.add(carry.style.strikes);
        } else {
            strikes2.add(null);
        }
    }

    @Override
    public void measure(MeasureContext context, LayoutNode parent) {
        super.measure(context, parent);
        this.paint.setStrokeWidth(1.0f);
        this.extraSpace = context.getBaselineOffset(this.paint);

        token.measure(context, this);
        token.offsetX = 0.0f;
        token.offsetY = 0.0f;

        // Every non-dot character is given the width of "0".
        float[] widths = new float[1];
        paint.getTextWidths("0", widths);
        digitWidth = widths[0];
        if (dotIndex != -1) {
            paint.getTextWidths(".", widths);
            dotWidth = widths[0];
        }

        bounds = new RectF(token.getBounds());
        expandBounds(context, bounds, page.cramped);
    }

    @Override
    public void arrange(List<Float> widths, float tabSize, ColumnAlign fixedAlign) {
        this.widths = widths;
        this.spacing = tabSize;
        this.alignment = fixedAlign;

        // Width is the sum of the column widths plus one gap between neighbours: "3.5" with widths
        // 10, 4, 10 and gap 2 gives 24 + 4 = 28.
        float width = tabSize * (length - 1);
        for (int i = 0; i < length; i++) {
            width += widths.get(i);
        }
        // Replaces the token's natural width with the arranged width, keeping the left edge and
        // anything measure added beyond the token's box.
        bounds.right = bounds.right - token.getBounds().width() + width;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (debug && debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setStrokeWidth(1.0f);
            debugPaint.setColor(0xff8080ff);
        }
        paint.setColor(style.color.getArgb());
        canvas.save();
        float offsetX = 0.0f;
        String text = token.getText();
        RectF tbounds = token.getBounds();
        for (int i = 0; i < length; i++) {
            String ch = text.substring(i, i + 1);
            float width = widths.get(i);
            // Right puts the glyph against the column's right edge and center splits the spare
            // space: a 10-wide digit in a 14-wide column shifts by 4 or 2.
            switch (alignment) {
                case left:
                    offsetX = 0;
                    break;
                case right:
                    if (i == dotIndex) {
                        offsetX = 0.0f + (width - dotWidth);
                    } else {
                        offsetX = 0.0f + (width - digitWidth);
                    }
                    break;
                case center:
                    if (i == dotIndex) {
                        offsetX = 0.0f + (width - dotWidth) / 2;
                    } else {
                        offsetX = 0.0f + (width - digitWidth) / 2;
                    }
                    break;
            }
            canvas.translate(offsetX, 0);
            canvas.drawText(ch, 0, 0, this.paint);
            if (i < strikes2.size()) {
                EnumSet<Strike> s = strikes2.get(i);
                if (s != null) {
                    for (Strike e : s) {
                        // Strike lines start at the glyph's origin and span one digit width;
                        // diagonals and the vertical use the token's height, the horizontal this
                        // element's vertical center.
                        switch (e) {
                            case DownDiagonalStrike: {
                                canvas.drawLine(0, tbounds.top, digitWidth, tbounds.bottom, paint);
                                break;
                            }
                            case UpDiagonalStrike: {
                                canvas.drawLine(0, tbounds.bottom, digitWidth, tbounds.top, paint);
                                break;
                            }
                            case HorizontalStrike: {
                                canvas.drawLine(0, bounds.centerY(), digitWidth, bounds.centerY(), paint);
                                break;
                            }
                            case VerticalStrike: {
                                canvas.drawLine(digitWidth/2, tbounds.top, digitWidth/2, tbounds.bottom, paint);
                                break;
                            }
                        }
                    }
                }
            }
            // Undoes the in-column shift and advances by column width plus gap, so each column
            // starts after all earlier widths and gaps.
            canvas.translate(width + spacing - offsetX, 0);
        }
        canvas.restore();
    }

    @Override
    public int getHeight() {
        // One column per character; the row uses this span to slice the shared width list.
        return length;
    }

    @Override
    public List<Float> getWidths() {
        List<Float> widths = null;
        if (dotIndex == -1) {
            // nCopies returns a fixed-size list that rejects changes.
            widths = Collections.nCopies(length, digitWidth);
        } else {
            widths = new ArrayList<Float>(length);
            for (int i = 0; i < length; i++) {
                if (i == dotIndex) {
                    widths.add(dotWidth);
                } else {
                    widths.add(digitWidth);
                }
            }
        }
        return widths;
    }

    /**
     * Returns a zero-size rectangle at the right edge of glyph curpos - 1: earlier columns add
     * width plus gap, then the glyph's edge follows the alignment. Right alignment, widths 12, 12,
     * gap 2, curpos 2: 14 + 12 = 26. curpos 0 gives 0.
     */
    @Override
    public RectF getCharBounds(int curpos) {
        int pos = curpos - 1;
        float offset = 0.0f;
        int size = widths.size();
        for (int i = 0; i < Math.min(pos, size); i++) {
            offset += widths.get(i) + spacing;
        }
        if (curpos > 0 && curpos <= size) {
            float width = widths.get(pos);
            switch (alignment) {
                case left:
                    if (pos == dotIndex) {
                        offset += dotWidth;
                    } else {
                        offset += digitWidth;
                    }
                    break;
                case right:
                    offset += width;
                    break;
                case center:
                    if (pos == dotIndex) {
                        offset += (width + dotWidth) / 2;
                    } else {
                        offset += (width + digitWidth) / 2;
                    }
                    break;
            }
        }
        float lineTop = 0;
        float lineBottom = 0;
        return new RectF(offset, lineTop, offset, lineBottom);
    }

    @Override
    public String toString() {
        return "MSNumber [text=" + token.getText() + "]";
    }

}
