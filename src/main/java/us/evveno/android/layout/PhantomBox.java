/*
 * Takes the size of its enclosed box but never draws it, leaving blank space of that size. measure
 * puts the enclosed box at the origin and copies its bounds. draw runs only the base drawing, and
 * collectChildren adds nothing from inside.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class PhantomBox extends LayoutNode {

	protected LayoutNode enclosed;

	protected StyleAttributes attributes;

	public PhantomBox(StyleAttributes attributes) {
		super(attributes);
		this.attributes = attributes;
	}

	@Override
	public boolean isEmpty() {
		// Empty exactly when the enclosed box is empty.
		return enclosed.isEmpty();
	}
	
	@Override
	public void applyStyle(MathStyle style) {
		super.applyStyle(style);
		enclosed.applyStyle(style);
	}

	@Override
	public void measure(MeasureContext mc, LayoutNode parent) {
		super.measure(mc, parent);

		paint = new Paint(mc.getPaint());
		
		enclosed.measure(mc, this);
		enclosed.offsetX = 0f;
		enclosed.offsetY = 0f;
		
		bounds = new RectF(enclosed.getBounds());
		expandBounds(mc, bounds, page.cramped);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	public StyleAttributes getSpec() {
		return attributes;
	}

	@Override
	public void collectChildren(List<LayoutNode> children) {
	}

	public LayoutNode getEnclosed() {
		return enclosed;
	}

	public void setEnclosed(LayoutNode enclosed) {
		this.enclosed = enclosed;
	}

	@Override
	public String toString() {
		return "MPhantom [enclosed=" + enclosed + "]";
	}

}
