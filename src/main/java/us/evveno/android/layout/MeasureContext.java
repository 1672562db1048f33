/*
 * Holds display metrics, a base font size, an anti-aliased Paint and optional clip and padding
 * rects that layout nodes read while measuring. applyFontStyle maps a MathVariant onto a Paint's
 * typeface and skew. toPixels converts a Length using factors from the metrics or from the paint's
 * text size, and resolveLength turns LineSpacing into pixels through toPixels. The clip and
 * padding rects stay null until their setters run.
 */
package us.evveno.android.layout;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import us.evveno.android.layout.model.Length;
import us.evveno.android.layout.model.LengthUnit;
import us.evveno.android.layout.model.LineSpacing;

public class MeasureContext {
    private Paint paint;
    private int baseFontSize;
    private DisplayMetrics metrics;
    private Rect clipRect;
    private Rect paddingRect;

    public MeasureContext(DisplayMetrics dm, int baseFontSize, float baseFontThickness) {
        this.paint = new Paint();
        paint.setAntiAlias(true);
        this.metrics = dm;
        this.baseFontSize = baseFontSize;
    }

    /**
     * Every path sets the skew, either to -0.2 or back to 0, so a Paint reused across variants
     * drops an earlier slant; a variant outside the listed cases leaves the typeface unchanged.
     */
    public void applyFontStyle(MathVariant mv, Paint p) {
        Typeface tf = null;
        boolean italic = false;

        switch (mv) {
            case SansSerif:
                tf = Typeface.SANS_SERIF;
                break;
            case SansSerifItalic:
                tf = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
                break;
            case SansSerifBoldItalic:
                tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
                break;
            case Italic:
                tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                // simulate italics with skew when no italic face is available
                italic = !tf.isItalic();
                break;
            case Bold:
                tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                break;
            case BoldItalic:
                tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                break;
            case BoldSansSerif:
                tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                break;
            case Script:
                tf = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                break;
            case Monospace:
                tf = Typeface.MONOSPACE;
                break;
            case Normal:
                tf = Typeface.DEFAULT;
                break;
            default:
                break;
        }
        if (tf != null) {
            p.setTypeface(tf);
        }
        if (italic) {
            p.setTextSkewX(-0.2f);
        } else {
            p.setTextSkewX(0);
        }
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * getTextBounds gives the minus sign's box relative to the baseline, and the result is that
     * box's vertical center moved down by half a pixel.
     */
    public float getBaselineOffset(Paint textPaint) {
        Rect rect = new Rect();
        textPaint.getTextBounds("\u2212", 0, 1, rect);
        return rect.exactCenterY() + 0.5f;
    }

    public int getBaseFontSize() {
        return baseFontSize;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }

    /**
     * Scales by density only, so at density 2, 16 dp becomes 32 px.
     */
    public float dpToPx(float dp) {
        return this.metrics.density * dp;
    }

    public Rect getPaddingRect() {
        return paddingRect;
    }

    public void setPaddingRect(Rect paddingRect) {
        this.paddingRect = paddingRect;
    }

    /**
     * Physical units scale from xdpi, so with xdpi 320 one inch or 72 pt is 320 px and 1 cm is
     * about 126 px. em uses the paint's text size and ex half of it, so a 40 px size gives 20 px
     * per ex. Any other unit yields 0.
     */
    public float toPixels(Length inLength, Paint p) {
        float pi = 0;
        LengthUnit unit = inLength.getUnit();
        switch (unit) {
            case cm:
                pi = (inLength.getValue() * metrics.xdpi / 2.54f);
                break;
            case in:
                pi = (inLength.getValue() * metrics.xdpi);
                break;
            case mm:
                pi = (inLength.getValue() * metrics.xdpi / 25.4f);
                break;
            case pc:
                pi = (inLength.getValue() * metrics.xdpi / 6f);
                break;
            case pt:
                pi = (inLength.getValue() * metrics.xdpi / 72f);
                break;
            case em:
                pi = (inLength.getValue() * p.getTextSize());
                break;
            case ex:
                pi = (inLength.getValue() * p.getTextSize() / 2f);
                break;
            case sp:
                pi = (inLength.getValue() * metrics.scaledDensity);
                break;
            case dp:
                pi = (inLength.getValue() * metrics.density);
                break;
            case px:
                pi = (inLength.getValue());
                break;
            default:
                pi = 0;
                break;
        }
        return pi;
    }

    /**
     * An explicit length wins; otherwise the default length is scaled, so a default of 12 px
     * becomes 18 px for Loose, 8 px for Tight, and stays 12 for other levels.
     */
    public float resolveLength(LineSpacing inLength, Paint p) {
        float length;
        if (inLength.length != null) {
            length = toPixels(inLength.length, p);
        } else {
            length = toPixels(LineSpacing.DEFAULT_LENGTH, p);
            switch (inLength.level) {
                case Loose:
                    length *= 1.5f;
                    break;
                case Tight:
                    length /= 1.5f;
                    break;
                default:
                    break;
            }
        }
        return length;
    }
}
