/*
 * Lays out a fraction with a horizontal bar at height extraSpace relative to the baseline. The
 * numerator sits above the bar and the denominator below it, each aligned horizontally inside the
 * shared bounds. applyStyle must give both parts a script level before measure runs. measure
 * derives the bar thickness, then sizes and places both parts; draw paints the bar and then the
 * translated parts. Cursor helpers treat the optional side padding as the fraction's own cursor
 * zones.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import us.evveno.android.layout.model.Length;
import us.evveno.android.layout.model.LengthUnit;

public class FractionNode extends LayoutNode
{
	/**
	 * This is a debug switch. When it is set, draw outlines the bounds using a paint created
	 * lazily once and shared by all instances.
	 */
	protected static boolean drawBounds = false;
	protected static Paint sharedPaint;
	private LayoutNode numerator;
	private LayoutNode denominator;
	private FractionStyle style;
	private float barThickness;
	private float horizontalPadding = 0;

	public FractionNode(FractionStyle spec)
	{
		super(spec);
		style = spec;
	}

	@Override
	public StyleAttributes getSpec() {
		return getStyle();
	}


	@Override
	public void applyStyle(MathStyle style)
	{
		super.applyStyle(style);
		MathStyle st;
		// In display style both parts take the style's shift unchanged. Otherwise the shift is
		// raised by one, so a shift of 0 yields level offset 1.
		if (style.displayStyle) {
			st = style.withScriptLevel(false, this.style.shift);
		} else {
			st = style.withScriptLevel(false, this.style.shift + 1);
		}		
		numerator.applyStyle(st);
		denominator.applyStyle(st);
	}
	
	@Override
	public void measure(MeasureContext c, LayoutNode parent)
	{
		super.measure(c, parent);
		
		
		
		// Named thicknesses scale a 1.75dp base: Thin gives about 1.17dp, Medium 1.75dp and Thick
		// 2.625dp.
		if (style.lineStyle.space != null) {
			switch (style.lineStyle.space) {
			case Thin: 
				barThickness = (1.75f) * 2/3;
				break;
			case Medium:
				barThickness = 1.75f;
				break;
			case Thick:
				barThickness = (1.75f) * 3/2;
				break;
			default:
				barThickness = 1.75f;
				break;
			}	
			barThickness = c.dpToPx(barThickness);
		} else {
			Length l = style.lineStyle.length;
			// A percentage scales the same 1.75dp base, so 200 percent gives a bar of 3.5dp.
			if (l.getUnit() == LengthUnit.percent)
			{
				barThickness = c.dpToPx((1.75f* l.getValue() / 100));
			}
			else
				barThickness = c.toPixels(l, paint);		
		}
        
		paint = new Paint(c.getPaint());
        paint.setStrokeWidth(barThickness);
		paint.setTextSize(page.fontSize);

        // extraSpace is the bar's y position. It is the baseline offset from the context minus
        // 0.75 pixels.
        extraSpace = c.getBaselineOffset(paint) - 0.75f;
        numerator.measure(c, this);
        RectF num = numerator.getBounds();
        denominator.measure(c, this);
        RectF denom = denominator.getBounds();
        
		bounds = new RectF();
		// The bounds stack the numerator's height above y 0 and the denominator's below, shift by
		// extraSpace, then grow by half a bar on each side. For example, heights 20 and 16 with
		// extraSpace -5 and bar 2 give top -26 and bottom 12.
		bounds.top = - num.height();
		bounds.bottom = denom.height();
		bounds.right = Math.max(num.width(), denom.width());		
		bounds.offset(0, extraSpace);
        bounds.inset(0, -barThickness/2);
        
        
        float dx;
        switch (style.numeratorAlign) {
		case Center:
			dx = bounds.centerX() - num.centerX();
			break;
		case Left:
			dx = bounds.left - num.left;			
			break;
		case Right:
			dx = bounds.right - num.right;
			break;
		default:
			dx = 0;
			break;
		}        
        numerator.offsetX = dx;
        // This puts the numerator's bottom half a bar above the bar line.
        numerator.offsetY = -num.bottom + extraSpace - barThickness/2;
        
        switch (style.denominatorAlign) {
		case Center:
			dx = bounds.centerX() - denom.centerX();
			break;
		case Left:
			dx = bounds.left - denom.left;			
			break;
		case Right:
			dx = bounds.right - denom.right;
			break;
		default:
			dx = 0;
			break;
		}
        denominator.offsetX = dx;
        // This puts the denominator's top half a bar below the bar line.
        denominator.offsetY = -denom.top + extraSpace + barThickness/2;
        
        // Padding of 3dp shifts both parts right and widens the bounds by twice that amount. draw
        // then shortens the bar by the padding at each end.
        if (cursorRange != null && cursorRange.padded) {
        	horizontalPadding = c.dpToPx(3);
        	numerator.offsetX += horizontalPadding;
        	denominator.offsetX += horizontalPadding;
        	bounds.right += 2 * horizontalPadding;
        }
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if (drawBounds)
		{
			if (sharedPaint == null)
			{
				sharedPaint = new Paint();
				sharedPaint.setStyle(Paint.Style.STROKE);
				sharedPaint.setStrokeWidth(0);
				sharedPaint.setColor(0xFF808000);
			}
			canvas.drawRect(bounds, sharedPaint);
		}
		if (barThickness > 0) {
			paint.setColor(style.color.getArgb());
			canvas.drawLine(bounds.left + horizontalPadding, extraSpace, bounds.right -horizontalPadding, extraSpace, paint);
		}
     
		canvas.translate(numerator.offsetX, numerator.offsetY);
		numerator.draw(canvas);
		canvas.translate(-numerator.offsetX, -numerator.offsetY);
		
		canvas.translate(denominator.offsetX, denominator.offsetY);
		denominator.draw(canvas);
		canvas.translate(-denominator.offsetX, -denominator.offsetY);
	}

	public FractionStyle getStyle() {
		return style;
	}

	public LayoutNode getNumerator() {
		return numerator;
	}

	public LayoutNode getDenominator() {
		return denominator;
	}

	public void setNumerator(LayoutNode numerator) {
		this.numerator = numerator;
	}

	public void setDenominator(LayoutNode denominator) {
		this.denominator = denominator;
	}
	
	@Override
	public int getStartIndexAt(float x)
	{
		return getCursorFlagsAt(x);
	}
	
	@Override
	public int getEndIndexAt(float x)
	{
		return getCursorFlagsAt(x);
	}
	
	@Override
	public int getCursorFlagsAt(float x)
	{
		// index in the low 12 bits, the opposite index above them, flags in the high bits
		if (cursorRange != null) {
			// The low 12 bits hold the near index, and the opposite index is shifted left by 12.
			// For start 5 and end 9, the left zone gives 5 plus 9 shifted by 12, plus the two
			// flags. Any x between the padding zones returns -1.
			if (x < horizontalPadding) {
				return cursorRange.start | 0x1000000 | 0x4000000 | cursorRange.end << 12;
			} else if (x > bounds.right - horizontalPadding) {
				return cursorRange.end | 0x2000000 | 0x8000000 | cursorRange.start << 12;
			} 
		}
		return -1;
	}
	
	@Override
	public float getCursorX(int flags)
	{
		if (cursorRange != null) {
			// Indices at or before start map to the left edge, and indices at or after end map to
			// the right edge. Anything in between returns Float.MIN_VALUE, which is the smallest
			// positive float.
			int p = flags & 0xfff;
			if (p <= cursorRange.start) {
				return bounds.left;
			} else if (p >= cursorRange.end) {
				return bounds.right;
			}		
		}
		return Float.MIN_VALUE;
	}
	
	@Override
	public void collectChildren(List<LayoutNode> set) {
		// This node marks both ends of the sequence, and the null in the middle separates the
		// numerator's entries from the denominator's.
		set.add(this);
		numerator.collectChildren(set);
		set.add(null);
		denominator.collectChildren(set);
		set.add(this);
	}

	@Override
	public String toString()
	{
		return "MFrac [numerator=" + numerator + ", denominator="
				+ denominator + "]";
	}

	
}
