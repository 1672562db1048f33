/*
 * Lays out one operator symbol as a leaf node. Its trimmed text is measured at normal or 1.6x size
 * with leading and trailing padding, then drawn in a colour chosen by its state. Glyph measuring
 * and painting go through a renderer picked once in the constructor; the renderer reads this
 * node's paint, paddings and shifts, so measure must set paint before calling it. fitVertically
 * may later regrow a stretchy operator to cover a given vertical span.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

public class MOperator extends LayoutNode {

	protected OperatorAttributes operand;
	String text;
	float leftPadding;
	private float rightPadding;
	float horizontalShift;
	float verticalShift;
	private Rect textBounds;
	float baseline;
	private OperatorForm form;
	private OperatorDrawer renderer;

	public MOperator(OperatorAttributes operand, String value, OperatorForm form) {
		super(operand);
		this.operand = operand;
		if (value != null) {
			this.text = value.trim();
		} else {
			this.text = "";
		}
		this.form = form;
		if ("\u2192".equals(text)) {
			renderer = new InfixSymbolDrawer(this);
		} else {
			renderer = new OperatorDrawer(this);
		}
		if (cursorRange != null) {
			if (cursorRange.start == cursorRange.limit || cursorRange.fixed
					|| cursorRange.hidden) {
				if (operand.color == null) {
					operand.color = MathStyle.defaultColor;
				}
			}
		}
	}

	public boolean canScale() {
		return operand.stretchy;
	}

	@Override
	public void measure(MeasureContext mc, LayoutNode p) {
		super.measure(mc, p);

		paint = new Paint(mc.getPaint());
		if (operand.largeOp) {
			paint.setTextSize(1.6F * page.fontSize);
		} else {
			paint.setTextSize(page.fontSize);
		}

		mc.applyFontStyle(operand.variant, paint);

		leftPadding = mc.toPixels(operand.leadingSpace, paint);
		rightPadding = mc.toPixels(operand.trailingSpace, paint);

		// Cramped layout clears stretchy on the attributes object itself and halves both paddings.
		if (page.cramped) {
			operand.stretchy = false;
			// operand.accent remains unchanged
			// operand.fence remains unchanged
			leftPadding /= 2;
			rightPadding /= 2;
		}

		bounds = renderer.measure(mc);
		bounds.right += leftPadding + rightPadding;

		expandBounds(mc, bounds, page.cramped);

		if (operand.symmetric) {
			if (operand.fence || operand.largeOp) {
				textBounds = new Rect();
				String text = this.text;
				paint.getTextBounds(text, 0, text.length(), textBounds);

				// Centres the glyph's ink on the context's baseline offset. For large operators
				// that offset is divided by 1.6 to undo the enlarged paint size.
				float baselineOffset = mc.getBaselineOffset(paint);
				if (operand.largeOp) {
					baselineOffset /= 1.6F;
				}
				verticalShift = baselineOffset - textBounds.exactCenterY();
				bounds.offset(0, verticalShift);
			}
		}
	}

	public void fitVertically(float top, float bottom, float axis) {
		if (!operand.stretchy || operand.accent) {
			return;
		}

		if (operand.symmetric) {
			// Symmetric operators extend the span equally about axis: top -12, bottom 2 and axis
			// -3 give size 9, so the span becomes -12 to 6.
			float size = Math.max(axis - top, bottom - axis);
			top = axis - size;
			bottom = axis + size;
		}

		float h = bounds.height();
		if (h >= bottom - top) {
			return;
		}

		h = textBounds != null ? textBounds.height() : h;
		// Example: a span twice the glyph height gives scale 2, which doubles the text size and
		// narrows glyphs to 0.6 of their width.
		float scale = (bottom - top) / h;
		paint.setTextSize(paint.getTextSize() * scale);
		paint.setTextScaleX(0.2f + 0.8f / scale);
		verticalShift *= scale;

		bounds = new RectF();
		// With ink bounds (a fence or large operator), the box is exactly the span and the glyph
		// is centred in it. Otherwise the box follows the new font metrics and is pushed down when
		// it rises above top.
		if (textBounds != null) {
			String text = this.text;
			paint.getTextBounds(text, 0, text.length(), textBounds);
			bounds.top = top;
			bounds.bottom = bottom;
			bounds.right = textBounds.right;
			horizontalShift = -textBounds.left / 2;
			verticalShift = (bottom + top - textBounds.bottom - textBounds.top) / 2;
		} else {
			bounds.top = paint.ascent();
			bounds.bottom = paint.descent();
			bounds.right = paint.measureText(text);
			if (bounds.top < top) {
				baseline = top - bounds.top;
				bounds.offset(0, baseline);
			}
		}
		bounds.right += leftPadding + rightPadding;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		switch (state) {
		case Active:
			paint.setColor(page.flags);
			break;
		case Normal:
			paint.setColor(operand.color.getArgb());
			break;
		case Inactive:
			paint.setColor(page.colorValue);
			break;
		}
		renderer.draw(canvas);
	}

	@Override
	public StyleAttributes getSpec() {
		return getOperand();
	}

	public OperatorAttributes getOperand() {
		return operand;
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
	public void collectChildren(List<LayoutNode> leaves) {
		if (cursorRange != null) {
			leaves.add(this);
		}
	}

	@Override
	public String toString() {
		return "MOperator [text=" + text + ", form=" + form + "]";
	}

}
