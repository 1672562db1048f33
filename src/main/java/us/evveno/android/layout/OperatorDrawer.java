/*
 * The default operator renderer: it measures the operator's text as one glyph run and draws it
 * with the operator's paint, offset by the left padding and the shifts.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

class OperatorDrawer {
	final MOperator operator;
	private float[] glyphWidths;
	private float textWidth;

	OperatorDrawer(MOperator operator) {
		this.operator = operator;
	}

	RectF measure(MeasureContext mc) {
		// Glyph widths and their sum are computed once, on the first measure, from the paint as it
		// is at that time.
		if (glyphWidths == null) {
			int n = operator.text.length();
			glyphWidths = new float[n];
			operator.paint.getTextWidths(operator.text, glyphWidths);
			textWidth = 0;
			for (int i = 0; i < n; i++) {
				textWidth += glyphWidths[i];
			}
		}
		RectF bounds2 = new RectF();
		bounds2.top = operator.paint.ascent();
		bounds2.bottom = operator.paint.descent();
		bounds2.right = textWidth;

		return bounds2;
	}

	void draw(Canvas canvas) {
		canvas.drawText(operator.text, operator.leftPadding
				+ operator.horizontalShift, operator.baseline
				+ operator.verticalShift, operator.paint);
	}
}
