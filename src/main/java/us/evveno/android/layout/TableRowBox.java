/*
 * Holds the cells of one table row. measure packs the cells left to right to get the row's natural
 * bounds. alignCells, called by TableBox with the shared column widths, then overwrites each
 * cell's x offset to place it within its column. Cells inherit their alignments from the row in
 * inheritCellAttrs.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class TableRowBox extends LayoutNode {
  protected static Paint boxPaint;
  protected static boolean showBounds = false;
  
  protected TableRowAttrs attrs;
  protected List<TableDataBox> cells;
  protected List<Float> widths;
  protected float spacing;

  public TableRowBox(TableRowAttrs spec) {
    super(spec);
    this.attrs = spec;
  }

  @Override
  public boolean isEmpty() {
    for (TableDataBox mtd : cells) {
      if (!mtd.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void applyStyle(MathStyle parentStyle) {
    super.applyStyle(parentStyle);
    for (TableDataBox mtd : cells) {
      mtd.applyStyle(parentStyle);
    }
  }

  @Override
  public void measure(MeasureContext cp, LayoutNode parent) {
    super.measure(cp, parent);
    paint = new Paint(cp.getPaint());
    
    for (LayoutNode c : cells) {
      c.measure(cp, this);
    }

    // Move cells horizontally to not overlap
    bounds = new RectF();
    float offsetX = 0;
    // Each cell's left edge is placed at the running x; alignCells later replaces these x offsets.
    for (LayoutNode c : cells) {
      RectF childBounds = new RectF(c.getBounds());
      c.offsetX = offsetX - childBounds.left;
      c.offsetY = 0;
      offsetX += childBounds.width();
      childBounds.offset(bounds.right - childBounds.left, 0);
      bounds.union(childBounds);
    }
    
    expandBounds(cp, bounds, page.cramped);
  }

  @Override
  public void draw(Canvas c) {
    super.draw(c);
    
    if (showBounds) {
      RectF box = getBounds();
      if (boxPaint == null) {
        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(1.0f);
        boxPaint.setColor(0xFF80FF80);
      }
      c.drawRect(box, boxPaint);
    }
    
    for (int i = 0; i < cells.size(); i++) {
      TableDataBox mtd = cells.get(i);

      if (showBounds) {
      }
      
      c.translate(mtd.offsetX, mtd.offsetY);
      mtd.draw(c);
      c.translate(-mtd.offsetX, -mtd.offsetY);
    }
    
    if (showBounds) {
    }
  }
  
  @Override
  public StyleAttributes getSpec() {
    return getAttrs();
  }
  
  public TableRowAttrs getAttrs() {
    return attrs;
  }
  
  /**
   * widths must have an entry for every cell, and each cell's columnAlign must be set, because
   * switching on a null enum value throws NullPointerException.
   */
  public void alignCells(List<Float> widths, float spacingX) {
    this.widths = widths;
    this.spacing = spacingX;

    float offsetX = 0;

    for (int i = 0; i < cells.size(); i++) {
      TableDataBox cell = cells.get(i);
      RectF cellBounds = cell.getBounds();
      float maxWidth = widths.get(i);

      // The first switch moves from the slot start to the cell origin, and the second advances to
      // the slot end, so left, center and right each advance by exactly the column width. Center
      // example: slot start 0, width 20 and cell centerX 4 place the cell at 6, then 6 + 10 + 4 =
      // 20.
      switch (cell.attrs.columnAlign) {
        case left:
          offsetX -= cellBounds.left;
          break;
        case center:
          offsetX += maxWidth / 2 - cellBounds.centerX();
          break;
        case right:
          offsetX += maxWidth - cellBounds.right;
          break;
        default:
          break;
      }

      cell.offsetX = offsetX;

      switch (cell.attrs.columnAlign) {
        case left:
          offsetX += maxWidth + cellBounds.left;
          break;
        case center:
          offsetX += maxWidth / 2 + cellBounds.centerX();
          break;
        case right:
          offsetX += cellBounds.right;
          break;
      }
      // Column spacing is added after every cell, including the last one.
      offsetX += spacingX;
    }
  }
  
  /**
   * Adds a null before each cell and one after the last, so a row of n cells adds n + 1
   * separators.
   */
  @Override
  public void collectChildren(List<LayoutNode> children) {
    for (TableDataBox cell : cells) {
      children.add(null);
      cell.collectChildren(children);
    }
    children.add(null);
  }

  public List<TableDataBox> getCells() {
    return cells;
  }

  public void setCells(List<TableDataBox> cells) {
    this.cells = cells;
    inheritCellAttrs();
  }

  /**
   * A cell takes the row's alignment at index i only when the cell has none and the row has a
   * list. A cell with a null columnAlign stays null if the row has no list.
   */
  protected void inheritCellAttrs() {
    for (int i = 0; i < cells.size(); i++) {
      TableDataAttrs cellAttrs = cells.get(i).attrs;

      // Inherit cell column alignments
      if (cellAttrs.columnAlign == null) {
        if (attrs.columnAligns != null)
          cellAttrs.columnAlign = attrs.columnAligns.get(i);
      }

      // Inherit cell row alignment
      if (cellAttrs.rowAlign == null) {
        cellAttrs.rowAlign = attrs.rowAlign;
      }
    }
  }

  @Override
  public String toString() {
    return "MTRow [rowAttrs=" + attrs + "]";
  }
}
