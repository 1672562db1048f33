/*
 * Shows a Drawable at its intrinsic size, with its bottom edge on the baseline and its left edge
 * at the origin. The bounds are widened by expandBounds. draw reapplies those bounds to the
 * drawable each time. setDrawable must run before measure, because measure reads the drawable's
 * size. The node is never empty and contributes no cursor children.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

public class ImageNode extends LayoutNode
{
	protected Drawable drawable;
	protected StyleAttributes style;
	
	public ImageNode(StyleAttributes style)
	{
		super(style);
		this.style = style;
	}
	
	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public void measure(MeasureContext c, LayoutNode parent)
	{
		super.measure(c, parent);
        paint = new Paint(c.getPaint());
        bounds = new RectF(0, -drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth(), 0);
		expandBounds(c, bounds, page.cramped);
	}

	@Override
	public void draw(Canvas canvas)
	{
       	super.draw(canvas);
       	// The int casts truncate toward zero, so fractional widening is dropped, for example a top
       	// of -20.6 becomes -20.
       	drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
       	drawable.draw(canvas);
	}

	@Override
	public StyleAttributes getSpec() {
		return style;
	}

	@Override
	public void collectChildren(List<LayoutNode> set) {

	}
	
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	
}
