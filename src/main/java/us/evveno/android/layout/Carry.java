/*
 * Wraps one carry mark in a Data cell that shares this Carry's style, sizing the mark at the page
 * font size. Style, measure, draw and child collection are all forwarded to that Data, so setData
 * must run before any of them.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class Carry extends LayoutNode {
  protected Data data;
  protected ElementStyle style;

  protected static boolean debug = false;
  protected static Paint debugPaint;

  public Carry(ElementStyle style) {
    super(style);
    this.style = style;
  }

  @Override
  public StyleAttributes getSpec() {
    return getStyle();
  }

  @Override
  public void applyStyle(MathStyle page) {
    super.applyStyle(page);
    data.applyStyle(page);
  }

  @Override
  public void measure(MeasureContext context, LayoutNode parent) {
    super.measure(context, parent);
    paint = new Paint(context.getPaint());
    // Text size comes from the page handed down by Carries, so the baseline offset read next
    // matches the smaller script size.
    paint.setTextSize(page.fontSize);
    this.extraSpace = context.getBaselineOffset(paint);
    data.measure(context, this);
    // The Data's bounds are copied so that expandBounds can change this node's rect without
    // touching the cell's.
    bounds = new RectF(data.getBounds());
    expandBounds(context, bounds, page.cramped);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (debug && debugPaint == null) {
      debugPaint = new Paint();
      debugPaint.setStyle(Paint.Style.STROKE);
      debugPaint.setStrokeWidth(1);
      debugPaint.setColor(0xff8080ff);
    }
    data.draw(canvas);
  }

  public ElementStyle getStyle() {
    return style;
  }

  @Override
  public void collectChildren(List<LayoutNode> list) {
    data.collectChildren(list);
  }

  public Data getData() {
    return data;
  }

  public void setData(LayoutNode element) {
    // Each call builds a new Data; because it shares this Carry's style object, the strike colour
    // drawn by Data comes from this Carry's style.
    data = new Data(style);
    data.setElement(element);
  }

  @Override
  public String toString() {
    return "MSCarry [data=" + data + "]";
  }

}
