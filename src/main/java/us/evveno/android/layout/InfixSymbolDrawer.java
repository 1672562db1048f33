/*
 * Draws the operator as three stroked lines instead of a text glyph: a horizontal shaft and two
 * slanted strokes meeting at its right end. measure derives every size from the paint's width of
 * "X" and the page font size, and must run before draw, which reads the cached sizes.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

class InfixSymbolDrawer extends OperatorDrawer {
	final MOperator operator2;
	private float strokeWidth;
	private float centerY;
	private float arrowWidth;
	private float arrowHeadLength;
	private float arrowHeadOffset;

	InfixSymbolDrawer(MOperator operator) {
		super(operator);
		operator2 = operator;
	}

	@Override
	RectF measure(MeasureContext mc) {
		float[] w = new float[1];
		operator2.paint.getTextWidths("X", w);
		// Example: fontSize 30 gives a stroke 2 wide, and an X 10 wide gives arrowWidth 12, head
		// length 3 and head offset 2.25.
		strokeWidth = operator2.page.fontSize / 15;
		arrowWidth = w[0] * 1.2f;
		arrowHeadLength = arrowWidth / 4;
		arrowHeadOffset = 3 * arrowHeadLength / 4;
		centerY = mc.getBaselineOffset(operator2.paint);
		operator2.paint.setStrokeWidth(strokeWidth);

		RectF bounds2 = new RectF();
		bounds2.top = operator2.paint.ascent();
		bounds2.bottom = operator2.paint.descent();
		bounds2.right = arrowWidth;

		return bounds2;
	}

	@Override
	void draw(Canvas canvas) {
		float x = operator2.leftPadding;
		float x2 = x + arrowWidth;
		canvas.drawLine(operator2.leftPadding, centerY, x2, centerY,
				operator2.paint);
		canvas.drawLine(x2 - arrowHeadLength, centerY + arrowHeadOffset, x2,
				centerY, operator2.paint);
		canvas.drawLine(x2 - arrowHeadLength, centerY - arrowHeadOffset, x2,
				centerY, operator2.paint);
	}
}
