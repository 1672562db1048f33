/*
 * Lays out child boxes side by side along a shared baseline. applyStyle gives unstyled children
 * the row's style. measure measures children that have no bounds yet, and layoutChildren then sets
 * each child's offset and the row's bounds. draw translates to each offset before drawing that
 * child. When any child is a scalable operator, layout runs twice so that operator can stretch to
 * the rest of the row.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import us.evveno.android.mathml.traversal.BoxVisitor;

public class RowBox extends LayoutNode implements BoxVisitor {

	protected List<LayoutNode> children;
	// named collection of boxes
	protected Map<String, LayoutNode> namedChildren;
	/**
	 * True when every child is empty, including when there are none; updated whenever children are
	 * set.
	 */
	protected boolean empty;

	protected RowAttributes attributes;

	protected static boolean debugDraw = false;
	protected static Paint debugPaint;

	public RowBox(RowAttributes attributes) {
		super(attributes);
		this.attributes = attributes;
	}

	@Override
	public boolean isEmpty() {
		return empty;
	}

	protected void updateReady() {
		empty = true;
		for (LayoutNode box:children) {
			if (!box.isEmpty()) {
				empty = false;
				break;
			}
		}
	}

	@Override
	public void applyStyle(MathStyle style) {
		super.applyStyle(style);
		MathStyle applied = style.inheritFrom(attributes);

		for (LayoutNode child:children) {
			// Children that already have a style keep it.
			if (child.page == null) {
				child.applyStyle(applied);
			}
		}
	}

	@Override
	public void measure(MeasureContext mc, LayoutNode parent) {
		boolean scalable = false;
		super.measure(mc, parent);
		paint = new Paint(mc.getPaint());
		paint.setTextSize(page.fontSize);

		for (LayoutNode child:children) {
			// Children measured earlier keep their bounds.
			if (child.getBounds() == null) {
				child.measure(mc, this);
			}
			scalable = (child instanceof MOperator && ((MOperator)child).canScale()) || scalable;
		}

		layoutChildren(mc, scalable);
	}

	protected void layoutChildren(MeasureContext mc, boolean scalable) {
		float left = 0;

		bounds = new RectF();

		for (LayoutNode child:children) {
			RectF box = new RectF(child.getBounds());

			// offsetX puts each child's left edge at the running x. Example: widths 10 and 6 give
			// offsets 0 and 10 and bounds from 0 to 16; the vertical extent is the union of the
			// children's tops and bottoms.
			child.offsetX = left - box.left;
			child.offsetY = 0f;
			// The first union replaces the empty starting rect rather than stretching it from 0,0.
			box.offset(bounds.right - box.left, 0f);
			bounds.union(box);
			left += box.width();
		}

		if (scalable) {
			paint.setTextSize(page.fontSize);
			// Scalable operators are fitted to 95% of the first pass's top and bottom, then every
			// child is placed again using its new bounds.
			float minBand = bounds.top * 0.95f;
			float maxBand = bounds.bottom * 0.95f;
			float base = mc.getBaselineOffset(paint);

			bounds = new RectF();
			left = 0f;

			for (LayoutNode child:children) {
				if (child instanceof MOperator && ((MOperator)child).canScale()) {
					((MOperator)child).fitVertically(minBand, maxBand, base);
				}
				RectF box = new RectF(child.getBounds());
				child.offsetX = left - box.left;
				child.offsetY = 0f;
				box.offset(bounds.right - box.left, 0f);
				bounds.union(box);
				left += box.width();
			}
		}
		expandBounds(mc, bounds, page.cramped);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		RectF box = getBounds();
		// Debug drawing outlines the row, each child and each child's baseline axes.
		if (debugDraw) {
			if (debugPaint == null) {
				debugPaint = new Paint();
				debugPaint.setStyle(Paint.Style.STROKE);
				debugPaint.setStrokeWidth(0f);
			}
			debugPaint.setColor(0xffff8080);
			canvas.drawRect(box, debugPaint);
		}

		canvas.save();
		for (LayoutNode child : children) {
			canvas.translate(child.offsetX, child.offsetY);

			if (debugDraw) {
				box = child.getBounds();
				debugPaint.setColor(0xff80ff80);
				canvas.drawRect(box, debugPaint);
				debugPaint.setColor(0xff8080ff);
				canvas.drawLine(0f, 0f, 0f, box.top, debugPaint);
				canvas.drawLine(0f, 0f, box.right, 0f, debugPaint);
			}

			child.draw(canvas);

			canvas.translate(-child.offsetX, -child.offsetY);
		}
		canvas.restore();
		if (debugDraw) {
		}
	}

	@Override
	public StyleAttributes getSpec() {
		return getAttributes();
	}

	public RowAttributes getAttributes() {
		return attributes;
	}

	@Override
	public void collectChildren(List<LayoutNode> children) {
		for (LayoutNode child : this.children) {
			child.collectChildren(children);
		}
	}

	@Override
	public List<LayoutNode> getChildren() {
		return children;
	}

	public void setChildren(List<LayoutNode> children) {
		this.children = children;
		updateReady();
	}

	public void setChild(LayoutNode child) {
		// The single-child list cannot be changed afterwards.
		children = Collections.singletonList(child);
		updateReady();
	}

	public Map<String, LayoutNode> getNamedChildren() {
		return namedChildren;
	}

	@Override
	public String toString() {
		return "MRow [children=" + children + "]";
	}

}
