/*
 * Lays out a base with one script below it and one above it. applyStyle passes the style to the
 * base unchanged and gives each script a cramped style, with a script level chosen by that
 * script's stretch flag. measure then measures all three and stacks the under script against the
 * base's bottom and the over script against its top. It shifts both sideways by the alignment and
 * takes the union as the bounds, and draw replays those offsets on the canvas. applyStyle and
 * measure expect all three children to be set.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class UnderOverElement extends LayoutNode {

	private LayoutNode base;
	private LayoutNode underscript;
	private LayoutNode overscript;
	private UnderOverAttributes attributes;
	
	public UnderOverElement(UnderOverAttributes attributes) {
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
		// The level argument is 0 when underStretchy is set and 1 otherwise; the over script
		// follows overStretchy the same way.
		MathStyle style0 = style.withScriptLevel(false, attributes.underStretchy ? 0 : 1);
		style0.cramped = true;
		underscript.applyStyle(style0);
		MathStyle style1 = style.withScriptLevel(false, attributes.overStretchy ? 0 : 1);
		style1.cramped = true;
		overscript.applyStyle(style1);
	}

	@Override
	public void measure(MeasureContext context, LayoutNode parent) {
		super.measure(context, parent);
		paint = new Paint(context.getPaint());
		paint.setTextSize(page.fontSize);

    	extraSpace = context.getBaselineOffset(paint);
    
		// The base is measured first because its bounds anchor both scripts.
		base.measure(context, this);
		RectF baseBounds = base.getBounds();
		underscript.measure(context, this);
		overscript.measure(context, this);
		
		// Copied, so shifting it for the union leaves the script's own bounds untouched.
		RectF u = new RectF(underscript.getBounds());
		
		// Puts the script's top on the base's bottom: a base bottom of 5 and a script top of -10
		// give an offset of 15.
		float space = baseBounds.bottom - u.top;
		
		float dx = 0;
		// Center lines up the centres, while Left and Right line up the matching edges; a base
		// spanning 0 to 40 and a script spanning 0 to 10 give dx 15 under Center.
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
		
		RectF o = new RectF(overscript.getBounds());
		// Puts the script's bottom on the base's top: a base top of -12 and a script bottom of 4
		// give -16.
		space = baseBounds.top - o.bottom;
		
		switch (attributes.alignment) {
		case Center:
			dx = baseBounds.centerX() - o.centerX();
			break;
		case Left:
			dx = baseBounds.left - o.left;
			break;
		case Right:
			dx = baseBounds.right - o.right;
			break;
		}
		
		overscript.offsetX = dx;
		overscript.offsetY = space;
		o.offset(dx, space);
		
		// The bounds are in this node's coordinates and cover the base and both shifted scripts
		// before expandBounds adds any room.
		bounds = new RectF(baseBounds);
		bounds.union(u);
		bounds.union(o);

		expandBounds(context, bounds, page.cramped);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Each child is drawn under its own offset and the translation is undone right after, so
		// the canvas ends where it started.
		canvas.translate(base.offsetX, base.offsetY);
		base.draw(canvas);
		canvas.translate(-base.offsetX, -base.offsetY);
		canvas.translate(underscript.offsetX, underscript.offsetY);
		underscript.draw(canvas);
		canvas.translate(-underscript.offsetX, -underscript.offsetY);
		canvas.translate(overscript.offsetX, overscript.offsetY);
		overscript.draw(canvas);
		canvas.translate(-overscript.offsetX, -overscript.offsetY);
	}
	
	public UnderOverAttributes getAttributes() {
		return attributes;
	}

    @Override
    public void collectChildren(List<LayoutNode> list) {
    	if (cursorRange != null) {
    		base.collectChildren(list);
    		// A null follows each part's collected nodes and marks where the base, under script
    		// and over script end; nothing is collected without a cursor range.
    		list.add(null);
    		underscript.collectChildren(list);
    		list.add(null);
    		overscript.collectChildren(list);
    		list.add(null);
    	}
    }

    public LayoutNode getBase() {
        return base;
    }
    
    public LayoutNode getUnderscript() {
        return underscript;
    }
    
    public LayoutNode getOverscript() {
        return overscript;
    }

    public void setBase(LayoutNode base) {
        this.base = base;
    }

    public void setUnderscript(LayoutNode under) {
        this.underscript = under;
    }

    public void setOverscript(LayoutNode over) {
        this.overscript = over;
    }

	@Override
	public String toString() {
		return "MUnderOver [base=" + base + ", underscript=" + underscript
				+ ", overscript=" + overscript + "]";
	}
}
