/*
 * Draws one text run from the origin along the baseline. measure takes its height from the paint's
 * ascent and descent, and its width from per-character widths that are cached on the first
 * measure. The cursor methods map an x position to text indices using those same widths. The
 * constructor gives the style the default colour when it has none and the cursor range is
 * start-collapsed or uses the default colour.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class TextNode extends LayoutNode
{
	private StyledBox style;
	private String text4;
	private float[] charWidths;

	public TextNode(StyledBox style)
	{
		super(style);
		this.style = style;
		if (cursorRange != null && (cursorRange.startCollapsed || cursorRange.startDefaultColor) && this.style.color == null) {
			this.style.color = MathStyle.defaultColor;
		}
	}

	@Override
	public StyleAttributes getSpec() {
		return getStyle();
	}

	@Override
	public void measure(MeasureContext c, LayoutNode parent)
	{
		super.measure(c, parent);
		paint = new Paint(c.getPaint());
		paint.setTextSize(page.fontSize);
		c.applyFontStyle(style.variant, paint);
		
		int len = text4.length();
		// Widths are computed only on the first measure and reused afterward, so text set later is
		// summed with the cached widths.
		if (charWidths == null) {
			charWidths = new float[len];
	        paint.getTextWidths(text4, charWidths);
		}
        float width = 0;
		for (int i = 0; i < len; i++)
		{
			width += charWidths[i];
		}
		bounds = new RectF();
		bounds.top = paint.ascent();
		bounds.bottom = paint.descent();
		bounds.right = width;
		
		expandBounds(c, bounds, page.cramped);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		paint.setColor(style.color.getArgb());
		canvas.drawText(text4, 0, 0, paint);
	}

	public StyledBox getStyle() {
		return style;
	}

	public void setText(String text)
	{
		this.text4 = text;
	}

	@Override
	public boolean isLineEnd() {
		return super.isLineEnd() && text4.length() > 1;
	}
	
	@Override
	public int getStartIndexAt(float x)
	{
		int pos;
		if (text4.length() > 1) {
			int len = text4.length();
			float w = charWidths[len-1]; 
			// For multi-character text, x past the midpoint of the last character gives end and
			// otherwise start. With right 40 and a last width of 10, x 36 gives end and x 34 gives
			// start.
			pos = x > bounds.right - w/2 ?
					cursorRange.end : cursorRange.start;
		} else {
			pos = getCursorFlagsAt(x);
		}
		return pos;
	} 
	
	@Override
	public int getEndIndexAt(float x)
	{
		int pos;
		if (text4.length() > 1) {
	        float w = charWidths[0];
			// x before the midpoint of the first character gives start, and anything else gives
			// end.
			pos = x < w/2 ?
					cursorRange.start : cursorRange.end;
		} else {
			pos = getCursorFlagsAt(x);
		}
		return pos;
	}

	@Override
	public int getCursorFlagsAt(float x)
	{	
		// An extent beyond end yields flag 0x10000000 with end in the low bits, and extent minus
		// end shifted by 12 above them.
		if (cursorRange.extent > cursorRange.end) {
			return 0x10000000 | cursorRange.end | ((cursorRange.extent - cursorRange.end) << 12);
		} else {
			return super.getCursorFlagsAt(x);
		}
	}
	
	@Override
	public float getCursorX(int flags)
	{
		float px = Float.MIN_VALUE;
		if (cursorRange != null) {
			// An empty range puts the cursor at the right edge of the text.
			if (cursorRange.start == cursorRange.end) {
				px = bounds.right;
			} else {
				int len = text4.length();
				// The index is taken relative to start, capped at the text length, and the widths
				// before it are summed. For start 3 and index 5, that is the first two character
				// widths.
				int offset = Math.min((flags & 0xfff) - cursorRange.start, len);
		        px = 0;
				for (int i = 0; i < offset; i++) {
					px += charWidths[i];
				}
			}
		}
		return px;
	}

	@Override
	public void collectChildren(List<LayoutNode> set) {
		// Only text carrying a cursor range joins the collected cursor sequence.
		if (cursorRange != null) set.add(this);
	}

	@Override
	public String toString()
	{
		return "MIdentifier [text=" + text4 + "]";
	}

}
