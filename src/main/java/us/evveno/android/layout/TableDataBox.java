/*
 * Renders one table cell by wrapping a RowBox and forwarding styling and child collection to it.
 * Its size is the content bounds plus the expandBounds padding. The owning row sets this cell's
 * offsets later, and setContent must run before any layout call.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class TableDataBox extends LayoutNode {
  protected static Paint boxPaint;
  protected static boolean showBounds = false;
  
  protected TableDataAttrs attrs;
  protected RowBox content;

  public TableDataBox(TableDataAttrs spec) {
    super(spec);
    this.attrs = spec;
  }

  @Override
  public void applyStyle(MathStyle parentStyle) {
    super.applyStyle(parentStyle);
    content.applyStyle(parentStyle);
  }

  @Override
  public void measure(MeasureContext cp, LayoutNode parent) {
    super.measure(cp, parent);
    paint = new Paint(cp.getPaint());
    paint.setTextSize(page.fontSize);
    extraSpace = cp.getBaselineOffset(paint);

    content.measure(cp, this);
    bounds = new RectF(content.getBounds());
    
    expandBounds(cp, bounds, page.cramped);
  }

  @Override
  public void draw(Canvas c) {
    super.draw(c);
    
    // showBounds is a static switch shared by all cells. boxPaint is created once, on first use,
    // and then reused.
    if (showBounds) {
      if (boxPaint == null) {
        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(1.0f);
        boxPaint.setColor(0xFF8080FF);
      }
      c.drawRect(bounds, boxPaint);
    }

    // measure does not reset the content offsets, so drawing uses whatever offsets the content
    // node already holds.
    c.translate(content.offsetX, content.offsetY);
    content.draw(c);
    c.translate(-content.offsetX, -content.offsetY);
  }

  @Override
  public StyleAttributes getSpec() {
    return getAttrs();
  }

  public TableDataAttrs getAttrs() {
    return attrs;
  }
  
  @Override
  public void collectChildren(List<LayoutNode> children) {
    content.collectChildren(children);
  }

  public RowBox getContent() {
    return content;
  }

  protected void setContent(RowBox row) {
    this.content = row;
  }

  @Override
  public String toString() {
    return "MTData [row=" + content + "]";
  }
}
