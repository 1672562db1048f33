/*
 * Draws a horizontal rule across a run of columns. Its thickness comes from a named weight or from
 * a length. measure sets the rule's height and side margins, and arrange adds the width of the
 * columns it spans. rightMargin serves as its column count; when that is 0, the alignment step
 * claims no columns for the rule, and an enclosing Group stretches it to the group's full width.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import us.evveno.android.layout.model.Length;
import us.evveno.android.layout.model.LengthUnit;
import us.evveno.android.layout.model.LineWeight;

import java.util.Collections;
import java.util.List;

public class Line extends Block {

  protected float thickness;
  /**
   * Number of columns spanned, taken from rightMargin or from an explicit offset.
   */
  protected int count;
  protected NumberStyle style;
  protected int startOffset;
  /**
   * Columns of the line lying right of the alignment point.
   */
  protected int decimalOffset;

  /**
   * Base thickness for the named weights and for percentage lengths.
   */
  public static final Length defaultThickness = new Length(1.5f, LengthUnit.dp);

  public Line(NumberStyle style) {
    super(style);
    this.style = style;
  }

  @Override
  public StyleAttributes getSpec() {
    return getStyle();
  }

  @Override
  public void setOffset(int offset) {
    startOffset = style.leftMargin + offset;
  }

  @Override
  public void setAlignment(CellAlign alignment) {
    count = style.rightMargin;
    if (count == 0) {
      decimalOffset = 0;
    } else {
      switch (alignment) {
        case center:
          // The same formulas as Carries with count columns. Example: count 4 and startOffset 1
          // give center -1 + 2 = 1, left 3 and right -1.
          decimalOffset = -startOffset + (count + 1) / 2;
          break;
        case decimalpoint:
          decimalOffset = -startOffset;
          break;
        case left:
          decimalOffset = -startOffset + count;
          break;
        case right:
          decimalOffset = -startOffset;
          break;
      }
    }
  }

  @Override
  public void setAlignmentAt(CellAlign alignment, int rowOffset, int offset) {
    if (style.rightMargin == 0) {
      // With zero rightMargin, the explicit offset sets both the span and the right-side count, so
      // the whole line lies right of the point.
      count = offset;
      decimalOffset = offset;
    } else if (alignment == CellAlign.decimalpoint) {
      decimalOffset = -startOffset + offset;
    }
  }

  @Override
  public void alignTo(Carries pred) {
  }

  @Override
  public void measure(MeasureContext context, LayoutNode parent) {
    super.measure(context, parent);
    paint = new Paint(context.getPaint());
    paint.setTextSize(page.fontSize);
    this.extraSpace = context.getBaselineOffset(paint);

    LineWeight lineWeight = style.mode.space;
    // Examples: Medium keeps 1.5dp, Thick gives 2.25dp and Thin 1dp; a 200 percent length gives
    // 3dp; any other unit is converted directly.
    if (lineWeight != null) {
      thickness = context.toPixels(defaultThickness, paint);
      switch (lineWeight) {
        case Thick:
          thickness *= 1.5f;
          break;
        case Thin:
          thickness /= 1.5f;
          break;
        case Medium:
          break;
      }
    } else {
      Length length = style.mode.length;
      if (length.getUnit() == LengthUnit.percent) {
        float base = context.toPixels(defaultThickness, paint);
        thickness = (length.getValue() * base) / 100;
      } else {
        thickness = context.toPixels(length, paint);
      }
    }

    paint.setStrokeWidth(thickness);
    paint.setStyle(Paint.Style.STROKE);

    bounds = new RectF();
    // Height equals the thickness from y 0. The sides extend by the topFont and bottomFont
    // lengths, with 1 pixel extra on the right that arrange takes back.
    bounds.bottom = bounds.bottom + thickness;
    bounds.left = - context.toPixels(style.topFont, paint);
    bounds.right = context.toPixels(style.bottomFont, paint) + 1f;

    expandBounds(context, bounds, page.cramped);
  }

  @Override
  public void arrange(List<Float> widths, float spacing, ColumnAlign horizontal) {
    float sum = 0;
    for (Float width : widths) {
      sum += width;
    }
    // The span is the sum of the given widths plus spacing between count columns; widths
    // [10,10,10], count 3 and spacing 2 give 34. It adds onto the right edge set by measure, so
    // measure must run before each arrange.
    float width = sum + (count - 1) * spacing;
    bounds.right += width - 1f;
  }

  @Override
  public int getAlignOffset() {
    return decimalOffset;
  }

  @Override
  public int getHeight() {
    return count;
  }

  @Override
  public List<Float> getWidths() {
    // Zero widths mean the line never widens any column.
    return Collections.nCopies(count, 0f);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (thickness > 0) {
      // The line runs along the vertical centre of the bounds with a stroke as wide as thickness;
      // a thickness of zero or less draws nothing.
      float y = bounds.centerY();
      paint.setColor(style.color.getArgb());
      canvas.drawLine(bounds.left, y, bounds.right, y, paint);
    }
  }

  public NumberStyle getStyle() {
    return style;
  }

  @Override
  public void collectChildren(List<LayoutNode> list) {
  }

  @Override
  public String toString() {
    return "MSLine []";
  }
}
