/*
 * Lays out a grid of rows. It measures every row and takes each column's width as the largest cell
 * right edge in that column. It then has each row align its cells to those widths, stacks the rows
 * top to bottom with row spacing, pads the result, and finally shifts the whole table vertically
 * by the axis alignment. setRows must be called before styling or measuring, and each row's cells
 * must already be set, because setRows pushes attributes down to them.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class TableBox extends LayoutNode {
  protected static Paint boxPaint;
  protected static boolean showBounds = false;
  
  protected TableAttrs attrs;
  protected List<TableRowBox> rows;
  private float horizontalGap;
  private float verticalGap;

  public TableBox(TableAttrs spec) {
    super(spec);
    this.attrs = spec;
  }

  @Override
  public boolean isEmpty() {
    for (TableRowBox mtr : rows) {
      if (!mtr.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void applyStyle(MathStyle parentStyle) {
    super.applyStyle(parentStyle);
    for (TableRowBox mtr : rows) {
      mtr.applyStyle(parentStyle);
    }
  }

  @Override
  public void measure(MeasureContext cp, LayoutNode parent) {
    super.measure(cp, parent);
    paint = new Paint(cp.getPaint());
    paint.setTextSize(page.fontSize);
    extraSpace = cp.getBaselineOffset(paint);

    for (TableRowBox mtr : rows) {
      mtr.measure(cp, this);
    }
    // Compute column widths
    List<Float> widths = new ArrayList<Float>();
    // Only the first column spacing is used, and it applies to every gap between columns.
    float spacingX = cp.toPixels(attrs.columnSpacings.get(0), paint);
    
    for (TableRowBox mtr : rows) {
      List<TableDataBox> mtds = mtr.getCells();
      for (int i = 0; i < mtds.size(); i++) {
        TableDataBox mtd = mtds.get(i);
        RectF f = mtd.getBounds();
        if (widths.size() <= i) {
          widths.add(f.right);
        } else {
          widths.set(i, Math.max(widths.get(i), f.right));
        }
      }
    }
    // Total width is the sum of the column widths plus one spacing per gap: widths 10 and 20 with
    // spacing 4 give 34.
    float maxWidth = (widths.size() - 1) * spacingX;
    for (Float w : widths) {
      maxWidth += w;
    }

    // Compute row height
    horizontalGap = cp.toPixels(attrs.horizontalSpacing, paint);
    verticalGap = cp.toPixels(attrs.verticalSpacing, paint);
    float offsetY = 0;

    bounds = new RectF();
    for (int i = 0; i < rows.size(); i++) {
      float spacingY = cp.toPixels(attrs.rowSpacings.get(i), paint);
      TableRowBox mtr = rows.get(i);
      // First, align cells horizontally
      mtr.alignCells(widths, spacingX);

      // Each row's right edge is set to the full table width before the row is stacked.
      RectF f = mtr.getBounds();
      f.right = maxWidth;
      mtr.offsetX = 0;
      // offsetY - top puts the row's top edge at the running y. mtrBounds is shifted the same way,
      // so the union tracks the stacked height.
      mtr.offsetY = offsetY - f.top;
      RectF mtrBounds = new RectF(f);
      mtrBounds.offset(0, bounds.bottom - mtrBounds.top);
      bounds.union(mtrBounds);

      // Apply row spacing
      if (i < rows.size() - 1) {
        // Spacing goes only between rows, not after the last row.
        bounds.bottom += spacingY;
      }
      offsetY = bounds.bottom;
    }
    
    bounds.left -= horizontalGap;
    bounds.right += horizontalGap;
    bounds.top -= verticalGap;
    bounds.bottom += verticalGap;

    // Align
    if (attrs.axisAlign.align != null) {
      float targetY = 0;
      float centerY = bounds.centerY();

      // baseline and center both center the table on y = 0, and axis centers it and then lowers it
      // by extraSpace. top and bottom move that edge to 0. For bounds from -2 to 40, center gives
      // a shift of -19.
      switch (attrs.axisAlign.align) {
        case baseline:
        case center:
          targetY = -centerY;
          break;
        case axis:
          targetY = -centerY + extraSpace;
          break;
        case top:
          targetY = -bounds.top;
          break;
        case bottom:
          targetY = -bounds.bottom;
          break;
      }
      
      for (int i = 0; i < rows.size(); i++) {
        rows.get(i).offsetY += targetY;
      }
      bounds.offset(0, targetY);
    }
  }

  @Override
  public void draw(Canvas c) {
    super.draw(c);
    
    RectF box = getBounds();
    if (showBounds) {
      if (boxPaint == null) {
        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(0.0f);
        boxPaint.setColor(0xFFFF8080);
      }
      c.drawRect(box, boxPaint);
    }

    for (TableRowBox mtr : rows) {
      if (showBounds) {
      }

      c.translate(mtr.offsetX, mtr.offsetY);
      mtr.draw(c);
      c.translate(-mtr.offsetX, -mtr.offsetY);
    }

    if (showBounds) {
      c.drawLine(0, box.bottom, 0, box.top, boxPaint);
    }
  }

  @Override
  public StyleAttributes getSpec() {
    return getAttrs();
  }

  public TableAttrs getAttrs() {
    return attrs;
  }
  
  @Override
  public void collectChildren(List<LayoutNode> children) {
    for (TableRowBox row : rows) {
      row.collectChildren(children);
    }
  }

  public List<TableRowBox> getRows() {
    return rows;
  }

  public void setRows(List<TableRowBox> rows) {
    this.rows = rows;
    inheritRowAttrs();
  }

  /**
   * A row keeps its own columnAligns and rowAlign when they are set. Otherwise, it takes the
   * table's list and the table alignment at its own index, and then passes the alignments on to
   * its cells.
   */
  protected void inheritRowAttrs() {
    for (int i = 0; i < rows.size(); i++) {
      TableRowBox row = rows.get(i);
      TableRowAttrs rowAttrs = row.attrs;

      // Inherit row column alignments
      if (rowAttrs.columnAligns == null) {
        rowAttrs.columnAligns = attrs.columnAligns;
      }

      // Inherit row alignment
      if (rowAttrs.rowAlign == null) {
        rowAttrs.rowAlign = attrs.rowAligns.get(i);
      }
      row.inheritCellAttrs();
    }
  }

  @Override
  public String toString() {
    return "MTable [rows=" + rows + "]";
  }
}
