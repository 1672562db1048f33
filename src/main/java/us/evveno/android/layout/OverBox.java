/*
 * Lays out a base with a script stacked above it. applyStyle must run before measure and gives the
 * script a raised-level, cramped style. measure sets the script's offsets so that its bottom
 * touches the base top, aligned left, centered or right as the attributes say. draw then
 * translates the canvas to each child's offsets in turn.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class OverBox extends LayoutNode {

	private LayoutNode base;
	private LayoutNode overscript;
	private OverAttributes attributes;

	public OverBox(OverAttributes attributes) {
		super(attributes);
		this.attributes = attributes;
	}

	@Override
	public void applyStyle(MathStyle style) {
		super.applyStyle(style);
		base.applyStyle(style);
		// compact keeps the script at level 0 instead of 1.
		MathStyle over = style.withScriptLevel(false, attributes.compact ? 0 : 1);
		over.cramped = true;
		overscript.applyStyle(over);
	}

	@Override
	public void measure(MeasureContext mc, LayoutNode parent) {
		super.measure(mc, parent);

		paint = new Paint(mc.getPaint());
		paint.setTextSize(page.fontSize);
		extraSpace = mc.getBaselineOffset(paint);

		base.measure(mc, this);
		overscript.measure(mc, this);

		// base bounds
		RectF baseBox = base.getBounds();
		RectF topBox = new RectF(overscript.getBounds());

		// This negative offset lifts the script until its bottom meets the base top.
		float top = baseBox.top - topBox.bottom;
		float left = 0f;

		switch (attributes.horizontalAlign) {
		case Left:
			left = baseBox.left - topBox.left;
			break;
		case Center:
			// Example: a base center of 10 and a script center of 4 give left 6.
			left = baseBox.centerX() - topBox.centerX();
			break;
		case Right:
			left = baseBox.right - topBox.right;
			break;
		}
		overscript.offsetX = left;
		overscript.offsetY = top;
		// topBox is moved to where the script will sit, so the union covers both children.
		topBox.offset(left, top);

		bounds = new RectF(baseBox);
		bounds.union(topBox);
		expandBounds(mc, bounds, page.cramped);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		canvas.translate(base.offsetX, base.offsetY);
		base.draw(canvas);
		canvas.translate(-base.offsetX, -base.offsetY);

		canvas.translate(overscript.offsetX, overscript.offsetY);
		overscript.draw(canvas);
		canvas.translate(-overscript.offsetX, -overscript.offsetY);
	}

	@Override
	public StyleAttributes getSpec() {
		return getAttributes();
	}

	public OverAttributes getAttributes() {
		return attributes;
	}

	@Override
	public void collectChildren(List<LayoutNode> children) {
		// Only a box with a cursor range exposes its children, with a null after each part as a
		// separator.
		if (this.cursorRange != null) {
			base.collectChildren(children);
			children.add(null);
			overscript.collectChildren(children);
			children.add(null);
		}
	}

	public LayoutNode getBase() {
		return base;
	}

	public LayoutNode getOverscript() {
		return overscript;
	}

	public void setBase(LayoutNode base) {
		this.base = base;
	}

	public void setOverscript(LayoutNode overscript) {
		this.overscript = overscript;
	}

	@Override
	public String toString() {
		return "MOver [base=" + base + ", overscript="
				+ overscript + "]";
	}

}
