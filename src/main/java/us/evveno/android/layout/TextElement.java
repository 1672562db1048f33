/*
 * Lays out and draws one run of text as a leaf node. measure copies the context paint, applies the
 * page font size and the variant, caches per-character widths, and sets bounds from ascent to
 * descent with the summed width. The cached widths then drive hit testing, turning an x position
 * into a cursor index and an index back into an x position. measure must run before draw or any
 * cursor query, since those read paint and charWidths.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class TextElement extends LayoutNode {

	protected String text3;
	protected StyledBox attributes;
	/**
	 * Per-character widths, filled on the first measure call only and reused by later measures and
	 * by the cursor methods.
	 */
	protected float[] charWidths;

	public TextElement(StyledBox attributes) {
		super(attributes);
		this.attributes = attributes;
	}

	@Override
	public StyleAttributes getSpec() {
		return getAttributes();
	}

	@Override
	public void measure(MeasureContext context, LayoutNode parent) {
		super.measure(context, parent);
		// A copy of the context paint, so the size and style set here stay local to this node.
		paint = new Paint(context.getPaint());
		paint.setTextSize(page.fontSize);
		context.applyFontStyle(attributes.variant, paint);

		int count = text3.length();
		if (charWidths == null) {
			charWidths = new float[count];
			paint.getTextWidths(text3, charWidths);
		}
		float width = 0;
		for (int i = 0; i < count; i++) {
			width += charWidths[i];
		}
		bounds = new RectF();
		// Paint's ascent is negative, so the bounds run from above the baseline to below it,
		// starting at x 0.
		bounds.top = paint.ascent();
		bounds.bottom = paint.descent();
		bounds.right = width;

		expandBounds(context, bounds, page.cramped);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		paint.setColor(attributes.color.getArgb());
		// Text is drawn at the baseline origin, which matches the bounds built in measure.
		canvas.drawText(text3, 0, 0, paint);
	}

	public void setText(String value) {
		text3 = value;
	}


	public StyledBox getAttributes() {
		return attributes;
	}

	@Override
	public int getStartIndexAt(float x) {
		return getCursorFlagsAt(x);
	}

	@Override
	public int getEndIndexAt(float x) {
		return getCursorFlagsAt(x);
	}

	@Override
	public int getCursorFlagsAt(float x) {
		if (this.cursorRange == null) {
			return -1;
		}
		// Walks the characters and stops before the first one whose midpoint lies past x. With
		// widths 10 and 10: x 12 gives 1, x 3 gives 0 with the start flag, and x 30 gives 2 with
		// the end flag; the run's start is added last.
		int count = text3.length();
		int index;
		for (index = 0; index < count; index++) {
			float nextWidth = charWidths[index];
			if (x < nextWidth / 2) {
				break;
			}
			x -= nextWidth;
		}
		// flag a cursor at the start or at the end of the text
		if (index == 0) {
			index |= 0x1000000;
		} else if (index == count) {
			index |= 0x2000000;
		}
		return index + cursorRange.start;
	}

	@Override
	public float getCursorX(int offset) {
		if (this.cursorRange == null) {
			return Float.MIN_VALUE;
		}
		int count = text3.length();
		// Masking keeps the low twelve bits, which drops the start and end flag bits, and the
		// offset is then made relative to this run.
		offset = (offset & 0xfff) - cursorRange.start;
		// Offsets past the end clamp to the full text width.
		if (offset > count) {
			offset = count;
		}
		float width = 0;
		for (int i = 0; i < offset; i++) {
			width += charWidths[i];
		}
		return width;
	}

	@Override
	public void collectChildren(List<LayoutNode> list) {
		if (cursorRange != null) {
			list.add(this);
		}
	}


	@Override
	public String toString() {
		return "MText [text=" + text3 + "]";
	}

}
