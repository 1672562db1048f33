/*
 * Abstract base for one row of a column-aligned layout. setOffset and setAlignment fix which
 * columns a row spans, alignTo passes strikes between carry rows, and arrange places the row
 * within per-column widths.
 */
package us.evveno.android.layout;

import java.util.List;

public abstract class Block extends LayoutNode {

  public Block(StyleAttributes style) {
    super(style);
  }

  public abstract void setOffset(int offset);

  public abstract void setAlignment(CellAlign alignment);

  public abstract void setAlignmentAt(CellAlign alignment, int rowOffset, int offset);

  public abstract void alignTo(Carries pred);

  public abstract void arrange(List<Float> colWidths, float spacing, ColumnAlign horizontal);

  public abstract int getAlignOffset();

  public abstract int getHeight();

  public abstract List<Float> getWidths();
}
