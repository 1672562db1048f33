/*
 * Lays out a base with a script placed directly beneath it. applyStyle gives the base the incoming
 * style and the script a cramped style, whose level argument is 0 when stretchy is set and 1
 * otherwise. measure puts the script's top on the base's bottom, aligns it sideways, and takes the
 * union of both boxes as the bounds, which draw then follows.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class UnderscriptElement extends LayoutNode {

	private LayoutNode base;
	private LayoutNode underscript;
	private UnderscriptAttributes attributes;
	
	public UnderscriptElement(UnderscriptAttributes attributes) {
		super(attributes);
		this.attributes = attributes;
	}
	
	@Override
	public StyleAttributes getSpec() {
		return getAttributes();
	}

	@Override
	public void applyStyle(MathStyle style) {
		super.applyStyle(style);
		base.applyStyle(style);
		MathStyle style0 = style.withScriptLevel(false, attributes.stretchy ? 0 : 1);
		style0.cramped = true;
		underscript.applyStyle(style0);
	}

	@Override
	public void measure(MeasureContext context, LayoutNode parent) {
		super.measure(context, parent);
		paint = new Paint(context.getPaint());
		paint.setTextSize(page.fontSize);

    	extraSpace = context.getBaselineOffset(paint);
    
		base.measure(context, this);
		RectF baseBounds = base.getBounds();
		underscript.measure(context, this);
		// Copied, so the offset applied for the union does not move the script's own bounds.
		RectF u = new RectF(underscript.getBounds());
		
		// A base bottom of 6 and a script top of -9 give 15, which puts the script's top level
		// with the base's bottom.
		float space = baseBounds.bottom - u.top;
		
		float dx = 0;
		// Left and Right match the edges and Center matches the centres; a base spanning 0 to 30
		// and a script spanning 0 to 10 give dx 10 under Center.
		switch (attributes.alignment) {
		case Center:
			dx = baseBounds.centerX() - u.centerX();
			break;
		case Left:
			dx = baseBounds.left - u.left;
			break;
		case Right:
			dx = baseBounds.right - u.right;
			break;
		}
		
		underscript.offsetX = dx;
		underscript.offsetY = space;
		u.offset(dx, space);
		
		bounds = new RectF(baseBounds);
		bounds.union(u);

		expandBounds(context, bounds, page.cramped);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Each translation is undone after its child is drawn, so later drawing starts again from
		// this node's origin.
		canvas.translate(base.offsetX, base.offsetY);
		base.draw(canvas);
		canvas.translate(-base.offsetX, -base.offsetY);
		canvas.translate(underscript.offsetX, underscript.offsetY);
		underscript.draw(canvas);
		canvas.translate(-underscript.offsetX, -underscript.offsetY);
	}
	
	public UnderscriptAttributes getAttributes() {
		return attributes;
	}
	
    @Override
    public void collectChildren(List<LayoutNode> list) {
    	if (cursorRange != null) {
    		base.collectChildren(list);
    		// Nulls separate the base's nodes from the script's; nothing is added without a cursor
    		// range.
    		list.add(null);
    		underscript.collectChildren(list);
    		list.add(null);
    	}
    }
    
    public LayoutNode getBase() {
        return base;
    }
    
    public LayoutNode getUnderscript() {
        return underscript;
    }

    public void setBase(LayoutNode base) {
        this.base = base;
    }

    public void setUnderscript(LayoutNode underscript) {
        this.underscript = underscript;
    }
    
	@Override
	public String toString() {
		return "MUnder [base=" + base
				+ ", underscript=" + underscript + "]";
	}
}
