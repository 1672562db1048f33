/*
 * Wraps one enclosed node and forwards style, measurement, drawing and child collection to it, so
 * its size is the enclosed bounds plus whatever expandBounds adds. setEnclosed must run before any
 * of these calls, since each of them dereferences enclosed.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class StyleBox extends LayoutNode {
  protected LayoutNode enclosed;
  protected MathStyle style;

  public StyleBox(MathStyle style) {
    super(style);
    this.style = style;
  }

  @Override
  public boolean isEmpty() {
    return enclosed.isEmpty();
  }

  @Override
  public void applyStyle(MathStyle style) {
    super.applyStyle(style);
    enclosed.applyStyle(style);
  }

  @Override
  public void measure(MeasureContext cp, LayoutNode parent) {
    super.measure(cp, parent);
    // Copies the context paint so that later changes to this node's paint stay local.
    paint = new Paint(cp.getPaint());

    enclosed.measure(cp, this);
    // Pinning the child at the origin lets its bounds serve as this box's bounds without any
    // translation.
    enclosed.offsetX = 0;
    enclosed.offsetY = 0;
    bounds = new RectF(enclosed.getBounds());
    expandBounds(cp, bounds, page.cramped);
  }

  @Override
  public void draw(Canvas c) {
    super.draw(c);

    // Draw the enclosed expression
    c.translate(enclosed.offsetX, enclosed.offsetY);
    enclosed.draw(c);
    c.translate(-enclosed.offsetX, -enclosed.offsetY);
  }

  @Override
  public StyleAttributes getSpec() {
    return getStyle();
  }

  public MathStyle getStyle() {
    return style;
  }

  @Override
  public void collectChildren(List<LayoutNode> children) {
    enclosed.collectChildren(children);
  }

  public LayoutNode getEnclosed() {
    return enclosed;
  }

  public void setEnclosed(LayoutNode enclosed) {
    this.enclosed = enclosed;
  }

  @Override
  public String toString() {
    return "MStyle [enclosed=" + enclosed + "]";
  }
}
