/*
 * Lays out one row of carry marks, with one Carry per column. setColumns fills each column's unset
 * position and strikes from the row style. setOffset and setAlignment then fix how many columns
 * sit right of the alignment point, and alignTo copies strikes from the matching columns of a
 * preceding carry row. measure packs the columns end to end, and arrange re-places them inside
 * caller-given column widths. columns must be set before any other call, since nearly every method
 * iterates it.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Collections;
import java.util.List;

public class Carries extends Block {

  protected CarriesStyle style;
  protected float spacing;
  protected List<Float> columnWidths;
  protected List<Carry> columns;
  /**
   * Columns this row is shifted left of the alignment point: style padding plus the offset given
   * to setOffset.
   */
  private int leftOffset;
  /**
   * Count of this row's columns lying right of the alignment point; getHeight minus it is the
   * count on the left, which Group uses to place the row.
   */
  private int alignOffset;

  protected static boolean debug = false;
  protected static Paint strokePaint;

  public Carries(CarriesStyle style) {
    super(style);
    this.style = style;
  }

  @Override
  public StyleAttributes getSpec() {
    return getStyle();
  }

  @Override
  public void applyStyle(MathStyle page) {
    super.applyStyle(page.duplicate());
    // Sets this row's page scale to style.ratio (0.6 by default) before the columns receive a
    // script-level variant of that page.
    this.page.scaleFactor = style.ratio;
    MathStyle cs = this.page.withScriptLevel(false, 1);
    for (Carry column : columns) {
      column.applyStyle(cs);
    }
  }

  @Override
  public void setOffset(int offset) {
    leftOffset = style.padding + offset;
  }

  @Override
  public void setAlignment(CellAlign type) {
    switch (type) {
      case center:
        alignOffset = -leftOffset + (columns.size() + 1) / 2;
        break;
      case decimalpoint:
        alignOffset = -leftOffset;
        break;
      case left:
        alignOffset = -leftOffset + columns.size();
        break;
      case right:
        alignOffset = -leftOffset;
        break;
    }
  }

  @Override
  public void setAlignmentAt(CellAlign type, int rowOffset, int offset) {
    if (type == CellAlign.decimalpoint) {
      alignOffset = -leftOffset + offset;
    }
  }

  @Override
  public void alignTo(Carries block) {
    if (block != null) {
      // Take the strikes of the matching column of the preceding carries row
      int offset = columns.size() - alignOffset - (block.getHeight() - block.getAlignOffset());
      List<Carry> src = block.getColumns();
      // offset is this row's left-side column count minus the predecessor's, so predecessor column
      // 0 lands at index offset here. Example: 4 columns with alignOffset 1 (3 on the left)
      // against a 2-column predecessor with alignOffset 0 (2 on the left) gives offset 1, so
      // columns 1 and 2 take strikes from predecessor columns 0 and 1. The loop bounds skip
      // columns that fall outside either row.
      for (int i = Math.max(0, offset); i < Math.min(columns.size(), offset + block.getHeight()); i++) {
        Carry that = src.get(i - offset);
        columns.get(i).getData().inheritStrikes(that, 0);
      }
    }
  }

  @Override
  public void measure(MeasureContext context, LayoutNode parent) {
    super.measure(context, parent);
    paint = new Paint(context.getPaint());
    for (Carry column : columns) {
      column.measure(context, this);
    }
    bounds = new RectF();
    // Each column is shifted so its left edge meets the right edge accumulated so far; no spacing
    // is added at this stage.
    for (Carry column : columns) {
      RectF b = new RectF(column.getBounds());
      b.offset(bounds.right - b.left, 0f);
      bounds.union(b);
    }
    expandBounds(context, bounds, page.cramped);
  }

  @Override
  public void arrange(List<Float> widths, float spacing, ColumnAlign horizontal) {
    this.columnWidths = widths;
    this.spacing = spacing;
    bounds = new RectF();
    
    float x = 0f;
    for (int i = 0; i < columns.size(); i++) {
      Carry data = columns.get(i);
      RectF b = data.getBounds();
      float width = b.right;
      float colWidth = widths.get(i);
      Position pos = data.style.position;

      // The column's own width is read as bounds.right, measured from 0. N centres the column in
      // its slot, NE right-aligns it, and NW leaves it at the slot start.
      switch (pos) {
        case N:
          x += (colWidth - width) / 2;
          break;
        case NE:
          x += colWidth - width;
          break;
      }
      data.offsetX = x;
      data.offsetY = 0;

      // This switch moves x from the column's start to the end of its slot, so each case totals
      // colWidth. Example: slot 10 and width 4 under N start the column at 3, then add (10+4)/2 =
      // 7, ending at 10.
      switch (pos) {
        case NE:
          x += width;
          break;
        case N:
          x += (colWidth + width) / 2;
          break;
        case NW:
          x += colWidth;
          break;
      }
      x += spacing;
      
      b = new RectF(b);
      b.offset(data.offsetX, 0);
      bounds.union(b);
    }
  }

  @Override
  public int getAlignOffset() {
    return alignOffset;
  }

  @Override
  public int getHeight() {
    return columns.size();
  }

  @Override
  public List<Float> getWidths() {
    // Carry rows report zero width for every column, so in Group.measure they never widen a column
    // and leave the widths to other rows.
    return Collections.nCopies(columns.size(), 0f);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (debug && strokePaint == null) {
      strokePaint = new Paint();
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setStrokeWidth(1);
      strokePaint.setColor(0xff80ff80);
    }
    for (int i = 0; i < columns.size(); i++) {
      Carry data = columns.get(i);
      // Each translation is undone right after drawing, so every column draws from the row's own
      // origin.
      canvas.translate(data.offsetX, data.offsetY);
      data.draw(canvas);
      canvas.translate(-data.offsetX, -data.offsetY);
    }
  }

  public ElementStyle getStyle() {
    return style;
  }

  @Override
  public void collectChildren(List<LayoutNode> list) {
    for (Carry column : columns) {
      column.collectChildren(list);
    }
  }

  public List<Carry> getColumns() {
    return columns;
  }

  public void setColumns(List<Carry> columns) {
    // inheritStyles writes into each Carry's own style object, so passing a new list re-applies
    // the row defaults to it.
    this.columns = columns;
    inheritStyles();
  }

  protected void inheritStyles() {
    for (int i = 0; i < columns.size(); i++) {
      Carry carry = columns.get(i);
      ElementStyle ds = carry.style;
      // A column keeps its own position or strikes when they are set; only null fields take the
      // row style's values, which default to N and an empty strike set.
      if (ds.position == null) {
        ds.position = style.position;
      }
      if (ds.strikes == null) {
        ds.strikes = style.strikes;
      }
    }
  }

  @Override
  public String toString() {
    return "MSCarries [columns=" + columns + "]";
  }
}
