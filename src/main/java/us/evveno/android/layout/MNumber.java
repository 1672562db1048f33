/*
 * Lays out and draws a run of number text as one leaf node. measure copies the context paint at
 * the page font size, caches per-glyph widths and sets bounds from the ascent, the descent and the
 * summed width. draw then paints the text on the origin baseline. When the node has a cursor
 * range, the same cached widths map a tap x to a character index and an index back to x.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class MNumber extends LayoutNode {
	private String text;
	private float[] glyphWidths;
	protected StyledBox style;

	public MNumber(StyledBox style) {
		super(style);
		this.style = style;
	}

	@Override
	public void measure(MeasureContext mc, LayoutNode p) {
		super.measure(mc, p);
		paint = new Paint(mc.getPaint());
		paint.setTextSize(page.fontSize);

		mc.applyFontStyle(style.variant, paint);

		int n = text.length();
		// Widths are measured only on the first call and reused on later calls.
		if (glyphWidths == null) {
			glyphWidths = new float[n];
			paint.getTextWidths(text, glyphWidths);
		}

		float w = 0;
		for (int i = 0; i < n; i++) {
			w += glyphWidths[i];
		}

		bounds = new RectF();
		bounds.top = paint.ascent();
		bounds.bottom = paint.descent();
		bounds.right = w;

		expandBounds(mc, bounds, page.cramped);

		if (page.displayStyle) {
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		paint.setColor(style.color.getArgb());
		canvas.drawText(text, 0, 0, paint);
	}

	/**
	 * Makes a node for text[start, end) that shares this node's paint and vertical extent without
	 * being measured, so its glyph widths stay unset. It gets a fresh name only when this node has
	 * one.
	 */
	public MNumber substring(int start, int end) {
		MNumber child = new MNumber(style);
		child.setText(text.substring(start, end));
		child.applyStyle(page);
		child.paint = paint;
		child.bounds = new RectF();
		child.bounds.top = bounds.top;
		child.bounds.bottom = bounds.bottom;
		child.bounds.right = paint.measureText(child.getText());
		if (name != null) {
			child.name = NodeNames.next();
		}
		return child;
	}

	@Override
	public int getCursorFlagsAt(float x) {
		if (cursorRange != null) {
			int g = text.length();
			int separators = 0;
			int index;
			for (index = 0; index < g; index++) {
				float halfw = glyphWidths[index] / 2;
				// Walks glyph by glyph and stops in the first glyph whose left half contains x.
				// Example: with widths 10 and 10 and x of 12, x passes the first glyph with 2 left
				// over, then stops at index 1 inside the second glyph's half of 5.
				if (x < halfw) {
					break;
				}
				x -= 2 * halfw;
				if (text.charAt(index) == cursorRange.separator) {
					separators++;
				}
			}
			// flag bits mark a position at the start or end of the text
			int flags = 0;
			if (index == 0) {
				flags = 0x1000000;
			} else if (index == g) {
				flags = 0x2000000;
			}
			return (index | flags) + cursorRange.start - separators;
		} else {
			return -1;
		}
	}

	@Override
	public float getCursorX(int flags) {
		if (cursorRange != null) {
			int g = text.length();
			// Only the low 12 bits carry the index. Each separator met while summing widths
			// extends the walk by one glyph, up to the text length.
			int index = (flags & 0xfff) - cursorRange.start;
			index = Math.min(index, g);
			float x = 0;
			for (int i = 0; i < index; i++) {
				x += glyphWidths[i];
				if (text.charAt(i) == cursorRange.separator && index < g) {
					index++;
				}
			}
			return x;
		}
		return Float.MIN_VALUE;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		if (text.contains("-")) {
			this.text = text.replace('-', '\u2212');
		} else {
			this.text = text;
		}
	}

	@Override
	public StyleAttributes getSpec() {
		return getStyle();
	}

	@Override
	public void collectChildren(List<LayoutNode> leaves) {
		if (cursorRange != null) {
			leaves.add(this);
		}
	}

	@Override
	public String toString() {
		return "MNumber [text=" + text + "]";
	}

	public StyledBox getStyle() {
		return style;
	}

}
