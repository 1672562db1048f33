/*
 * Holds one optional laid-out element for a single column cell, positions it horizontally within a
 * given width, and draws it with optional strike lines across its bounds. A null element makes the
 * cell empty: isEmpty returns true, bounds become an empty rect, and nothing is drawn. Strikes
 * stay null, so none are drawn, until inheritStrikes takes a Carry's strike set.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class Data extends LayoutNode {

  private LayoutNode element;
  protected StyleAttributes style;
  /**
   * Null until inheritStrikes assigns another Carry's set; the reference is shared, not copied.
   */
  private EnumSet<Strike> strikes;

  protected ColumnAlign alignment;
  private float width;
  /**
   * When set, the element itself is skipped in draw but its strike lines still appear.
   */
  protected boolean hidden;

  protected static boolean debug = false;
  protected static Paint debugPaint;

  public Data(StyleAttributes style) {
    super(style);
    this.style = style;
  }

  @Override
  public StyleAttributes getSpec() {
    return style;
  }

  @Override
  public boolean isEmpty() {
    // A cell with no element counts as empty; otherwise the element decides.
    return element == null ? true : element.isEmpty();
  }

  @Override
  public void applyStyle(MathStyle page) {
    super.applyStyle(page);
    if (element != null) {
      element.applyStyle(page);
    }
  }

  public void inheritStrikes(Carry that, int colAlign) {
    if (that != null) {
      this.strikes = that.style.strikes;
    }
  }

  @Override
  public void measure(MeasureContext context, LayoutNode parent) {
    super.measure(context, parent);
    paint = new Paint(context.getPaint());
    paint.setTextSize(page.fontSize);
    if (element != null) {
      // The 1-pixel stroke set here is the width used later for the strike lines drawn from this
      // paint.
      paint.setStrokeWidth(1);
      this.extraSpace = context.getBaselineOffset(paint);
      element.measure(context, this);
      bounds = new RectF(element.getBounds());
    } else {
      bounds = new RectF();
    }
    expandBounds(context, bounds, page.cramped);
  }

  public void arrange(List<Float> widths, float spacing, ColumnAlign horizontal) {
    // Only the first width is used, because a cell always spans a single column, matching a
    // getHeight of 1.
    this.width = widths.get(0);
    this.alignment = horizontal;
    bounds = new RectF();

    if (element != null) {
      RectF b = element.getBounds();
      float width = b.right;
      float colWidth = this.width;
      float x = 0;

      // center and right shift the element within the column, while any other alignment leaves it
      // at x = 0. Example: a 12-wide column with an 8-wide element gives x = 2 for center and 4
      // for right.
      switch (horizontal) {
        case center:
          x += (colWidth - width) / 2;
          break;
        case right:
          x += colWidth - width;
          break;
      }

      element.offsetX = x;
      element.offsetY = 0;
      element.parent = this;
      
      // The bounds become the element's bounds shifted by x, so the strike lines drawn later
      // follow the element's placed position.
      bounds = new RectF(b);
      bounds.offset(element.offsetX, 0);
    }
  }

  public int getHeight() {
    return 1;
  }

  public List<Float> getWidths() {
    // Reports the single column's width from the bounds that measure or arrange last set.
    return Collections.singletonList(bounds.width());
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (element != null) {
      if (debug && debugPaint == null) {
        debugPaint = new Paint();
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(1);
        debugPaint.setColor(0xff8080ff);
      }
      // The translation is undone when drawing ends; the strike block undoes and then reapplies
      // it, so the final restore stays balanced.
      canvas.translate(element.offsetX, element.offsetY);
      if (!hidden) {
        element.draw(canvas);
      }
      if (strikes != null) {
        // bounds already include the element offset, so strike lines are drawn untranslated.
        canvas.translate(-element.offsetX, -element.offsetY);
        paint.setColor(style.color.getArgb());
        // Each strike is a line across the cell bounds in the style's colour: up-diagonal runs
        // bottom-left to top-right, down-diagonal runs top-left to bottom-right, and vertical and
        // horizontal pass through the centre; None matches no case and draws nothing.
        for (Strike strike : strikes) {
          switch (strike) {
            case UpDiagonalStrike:
              canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.top, paint);
              break;
            case DownDiagonalStrike:
              canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
              break;
            case VerticalStrike:
              canvas.drawLine(bounds.centerX(), bounds.top, bounds.centerX(), bounds.bottom, paint);
              break;
            case HorizontalStrike:
              canvas.drawLine(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(), paint);
              break;
          }
        }
        canvas.translate(element.offsetX, element.offsetY);
      }
      canvas.translate(-element.offsetX, -element.offsetY);
    }
  }

  @Override
  public void collectChildren(List<LayoutNode> list) {
    if (element != null) {
      element.collectChildren(list);
    }
  }

  public LayoutNode getElement() {
    return element;
  }

  public void setElement(LayoutNode node) {
    this.element = node;
  }

  @Override
  public String toString() {
    return "MSData [element=" + element + "]";
  }
}
