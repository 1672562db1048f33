/*
 * Wraps one child without drawing anything of its own beyond the base class. The child is
 * measured, pinned to the origin, and its bounds are copied and widened by expandBounds. The
 * constructor gives the style a fallback colour when it has none. applyStyle then hands the child
 * a style that inherits from these attributes.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class ErrorNode extends LayoutNode
{
	protected LayoutNode enclosed;

	protected StyleAttributes style;

	public ErrorNode(StyleAttributes style)
	{
		super(style);
		// This writes into the passed object itself, so any other holder of the same
		// StyleAttributes also sees the fallback colour.
		if (style.color == null) {
			style.color = MathStyle.fallbackColor;
		}
		this.style = style;
	}

	@Override
	public boolean isEmpty()
	{
		return enclosed.isEmpty();
	}

	@Override
	public void applyStyle(MathStyle style)
	{
		super.applyStyle(style);
		// The child receives the incoming style merged with this node's attributes, rather than
		// the plain incoming style.
		enclosed.applyStyle(style.inheritFrom(this.style));
	}

	@Override
	public void measure(MeasureContext c, LayoutNode parent)
	{
		super.measure(c, parent);
		paint = new Paint(c.getPaint());
		enclosed.measure(c, this);
		enclosed.offsetX = 0;
		enclosed.offsetY = 0;
				
		bounds = new RectF(enclosed.getBounds());
		expandBounds(c, bounds, page.cramped);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		canvas.translate(enclosed.offsetX, enclosed.offsetY);
		enclosed.draw(canvas);
		canvas.translate(-enclosed.offsetX, -enclosed.offsetY);
	}

	@Override
	public StyleAttributes getSpec() {
		return style;
	}

	@Override
	public void collectChildren(List<LayoutNode> set) {
    	enclosed.collectChildren(set);
	}

	protected void setEnclosed(LayoutNode enclosed) {
		this.enclosed = enclosed;
	}

	@Override
	public String toString()
	{
		return "MError [enclosed=" + enclosed + "]";
	}

}
