/*
 * Encloses one child in drawn strokes. measure sizes the child, pins it to the origin, copies its
 * bounds and widens them with expandBounds, then builds a stroke paint from the context paint.
 * draw strokes each notation in the style's set over those widened bounds in the style colour,
 * then draws the child on top. measure has to run before draw, because draw relies on the paint
 * and bounds that measure sets.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import us.evveno.android.layout.model.Length;
import us.evveno.android.layout.model.LengthUnit;

/**
 * Draws the notations in its style around one enclosed child. Its bounds are copied from the child
 * and expanded by page.cramped.
 */
public class EncloseNode extends LayoutNode
{
	/**
	 * This is the stroke width used for every notation. It is converted to pixels against the
	 * fresh paint on each measure.
	 */
	public static final Length DEFAULT_STROKE = new Length(1.5f, LengthUnit.dp);
	protected LayoutNode enclosed;
	protected NotationStyle style;
	protected float strokeWidth;

	@Override
	public StyleAttributes getSpec() {
		return getStyle();
	}

	public EncloseNode(NotationStyle style)
	{
		super(style);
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
		enclosed.applyStyle(style);
	}

	@Override
	public void measure(MeasureContext c, LayoutNode parent)
	{
		super.measure(c, parent);
		enclosed.measure(c, this);
		// The child is pinned to the origin, so the copied bounds and every stroke share the
		// child's own coordinate space.
		enclosed.offsetX = 0;
		enclosed.offsetY = 0;

		paint = new Paint(c.getPaint());
		
		strokeWidth = c.toPixels(DEFAULT_STROKE, paint);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		bounds = new RectF(enclosed.getBounds());
		
		expandBounds(c, bounds, page.cramped);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// A null notation set skips all strokes, and only the child is drawn.
		if (style.notations != null) {
			paint.setColor(style.color.getArgb());
			for (Notation n: style.notations) {
				switch (n) {
				case Left:
					canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
					break;
				case Right:
					canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
					break;
				case Top:
					canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
					break;
				case Bottom:
					canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
					break;
				case Box:
					canvas.drawRect(bounds, paint);
					break;
				case Circle:
					// A full 360-degree sweep with useCenter false traces the ellipse inscribed in
					// the bounds, so a wide child gets an oval rather than a circle.
					canvas.drawArc(bounds, 0, 360, false, paint);
					break;
				case RoundedBox:
					// Each corner radius is a sixth of its side, so bounds 60 wide and 30 high
					// give radii of 10 and 5.
					canvas.drawRoundRect(bounds,bounds.width() / 6, bounds.height()/6,paint);
				break;
				case HorizontalStrike:
					canvas.drawLine(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(), paint);
					break;
				case DownDiagonalStrike:
					canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
					break;
				case UpDiagonalStrike:
					canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.top, paint);
					break;
				case VerticalStrike:
					canvas.drawLine(bounds.centerX(), bounds.top, bounds.centerX(), bounds.bottom, paint);
					break;
				}
			}
		}
		// The canvas is translated to the child's offset and then translated back, so the canvas
		// is left at this node's origin after the child draws.
		canvas.translate(enclosed.offsetX, enclosed.offsetY);
		enclosed.draw(canvas);
		canvas.translate(-enclosed.offsetX, -enclosed.offsetY);
	}

	public NotationStyle getStyle() {
		return style;
	}
	
    @Override
    public void collectChildren(List<LayoutNode> set) {
    	enclosed.collectChildren(set);
    }

	public LayoutNode getEnclosed() {
		return enclosed;
	}

	public void setEnclosed(LayoutNode enclosed) {
		this.enclosed = enclosed;
	}	

	@Override
	public String toString()
	{
		return "MEnclose [enclosed=" + enclosed + "]";
	}
}
