/*
 * Lays out a root sign with an index, building on the square-root layout inherited from
 * SqrtElement. After the inherited measure places the base, the index is placed up and left using
 * fractions of the inherited height. It is shrunk if it would rise above the box, and everything
 * shifts right when it is too wide. baseRect and indexRect record the base and index areas.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

public class RootBox extends SqrtElement {
	protected LayoutNode index;

	public RootBox(StyleAttributes attributes) {
		super(attributes);
	}

	@Override
	public void applyStyle(MathStyle style) {
		super.applyStyle(style);
		// The index is styled two script levels down.
		MathStyle frac = style.withScriptLevel(false, 2);
		index.applyStyle(frac);
	}

	@Override
	public void measure(MeasureContext mc, LayoutNode parent) {
		float left = 0f;

		super.measure(mc, parent);

		// base bounds
		RectF baseBox = base.getBounds();

		index.measure(mc, this);
		RectF indexBox = new RectF(index.getBounds());

		// top and left of index based on width of surrounding glyphs
		float top = baseBox.bottom - height * 0.64f - strokeWidth - indexBox.bottom;
		// If the index would stick out above the top, its font size is scaled by the height that
		// fits over its own height and it is measured again. Example: bounds top -30, top -20 and
		// an index box from -12 to 3 give -32 < -30, so the scale is (-20+30+3)/15 = 13/15.
		if (indexBox.top + top < bounds.top) {
			MathStyle root = page.withScriptLevel(false, 2);
			float fontSize = root.fontSize;
			// avoid collisions
			root.fontSize = fontSize * ((top - bounds.top + indexBox.bottom) / indexBox.height());
			index.applyStyle(root);
			index.measure(mc, this);
			indexBox = new RectF(index.getBounds());
			top = baseBox.bottom - height * 0.64f - strokeWidth - indexBox.bottom;
		}
		float overhang = height * 0.16f - indexBox.right / 2f;

		// index should not be wider than the allotted space
		if (indexBox.width() > height * 0.52f) {
			gap = indexBox.width() - height * 0.52f;
			bounds.offset(gap, 0);
		}
		else if (overhang < 0) {
			gap = -overhang;
			bounds.offset(gap, 0);
		}
		else {
			left = overhang;
		}

		// The base starts at gap plus 0.7 of the height.
		float baseOffsetX = gap + height * 0.7f;
		base.offsetX = baseOffsetX;
		index.offsetX = left;
		index.offsetY = top;
		indexBox.offset(left, top);

		bounds.union(indexBox);
		expandBounds(mc, bounds, page.cramped);
		baseRect = new RectF(bounds.left, baseBox.top, bounds.right, baseBox.bottom);
		// indexRect spans from the left edge up to where the base begins.
		indexRect = new RectF(bounds.left, bounds.top, baseOffsetX, bounds.bottom);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		canvas.translate(index.offsetX, index.offsetY);
		index.draw(canvas);
		canvas.translate(-index.offsetX, -index.offsetY);
	}

	@Override
	public void collectChildren(List<LayoutNode> children) {
		// The order is index, then base, with a null before each and one after the last.
		if (this.cursorRange != null) {
			children.add(null);
			index.collectChildren(children);
			children.add(null);
			base.collectChildren(children);
			children.add(null);
		}
	}
	
	public LayoutNode getIndex() {
		return index;
	}

	public void setIndex(LayoutNode index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "MRoot [index=" + index + ", base=" + base + "]";
	}

}
