/*
 * Stacks child blocks top to bottom and lines up their columns around a shared alignment point.
 * The call order matters. setOffset, then setAlignment or setAlignmentAt, fix baseline and height
 * from the children. measure uses those through offsetOf to merge every child's per-column widths
 * into one list. arrange then hands each child its slice of that list and places it at its first
 * column's x. alignTo feeds each Carries child to the block that follows it.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import us.evveno.android.layout.model.Length;
import us.evveno.android.layout.model.LengthUnit;

import java.util.ArrayList;
import java.util.List;

public class Group extends Block {

  protected GroupStyle style;
  protected List<Block> children;
  protected CellAlign alignment;
  /**
   * Total columns spanned: baseline plus the largest left-side count of any child.
   */
  protected int height;
  /**
   * Largest number of columns any child has right of the alignment point.
   */
  protected int baseline;
  protected float gap;
  protected float rowSpacing;
  protected ColumnAlign horizontal;
  /**
   * Per-column widths indexed from the leftmost column, each the maximum over all children that
   * cover it.
   */
  protected List<Float> heights;

  protected static boolean debug = false;
  protected static Paint debugPaint;

  public Group(GroupStyle style) {
    super(style);
    this.style = style;
  }

  @Override
  public StyleAttributes getSpec() {
    return getStyle();
  }

  @Override
  public boolean isEmpty() {
    // True when there are no children or every child is empty.
    boolean empty = true;
    for (Block child : children) {
      if (!child.isEmpty()) {
        empty = false;
        break;
      }
    }
    return empty;
  }

  @Override
  public void applyStyle(MathStyle page) {
    super.applyStyle(page);
    for (Block child : children) {
      child.applyStyle(page);
    }
  }

  @Override
  public void setOffset(int offset) {
    // Children get increasing shifts: the first gets style.gap plus offset, and each later one
    // style.padding more. Example: gap 0, offset 1 and padding 1 give 1, 2 and 3.
    int leftOffset = style.gap + offset;
    for (Block child : children) {
      child.setOffset(leftOffset);
      leftOffset += style.padding;
    }
  }

  @Override
  public void setAlignment(CellAlign alignment) {
    this.alignment = alignment;
    baseline = 0;
    int depth = 0;
    // baseline collects the most columns any child has right of the point, and depth the most on
    // its left. Example: a child of height 3 with alignOffset 1 and one of height 4 with
    // alignOffset 0 give baseline 1, depth 4 and height 5.
    for (Block child : children) {
      child.setAlignment(alignment);
      baseline = Math.max(baseline, child.getAlignOffset());
      depth = Math.max(depth, child.getHeight() - child.getAlignOffset());
    }
    height = baseline + depth;
  }

  @Override
  public void setAlignmentAt(CellAlign alignment, int rowOffset, int offset) {
    // Combines the children the same way setAlignment does, but passes them the explicit offset
    // and leaves the alignment field unchanged.
    baseline = 0;
    int depth = 0;
    for (Block child : children) {
      child.setAlignmentAt(alignment, rowOffset, offset);
      baseline = Math.max(baseline, child.getAlignOffset());
      depth = Math.max(depth, child.getHeight() - child.getAlignOffset());
    }
    height = baseline + depth;
  }

  @Override
  public void alignTo(Carries pred) {
    // The first child aligns to the caller's predecessor; each later child aligns to the child
    // just before it only when that child is a Carries, and otherwise to null.
    for (Block child : children) {
      child.alignTo(pred);
      pred = (child instanceof Carries ? (Carries) child : null);
    }
  }

  @Override
  public void measure(MeasureContext context, LayoutNode parent) {
    super.measure(context, parent);
    paint = new Paint(context.getPaint());

    for (Block child : children) {
      child.measure(context, this);
    }
    bounds = new RectF();
    heights = new ArrayList<Float>();
    // gap is the 2dp vertical space arrange puts between children; measure stacks them without it.
    gap = context.toPixels(new Length(2, LengthUnit.dp), paint);
    for (Block child : children) {
      RectF b = new RectF(child.getBounds());
      b.offset(0, bounds.bottom - b.top);
      bounds.union(b);
      
      // Needs baseline and height from a prior alignment call. Each child's widths are written
      // from its start column: missing columns are padded with 0, then values are maxed or
      // appended. Example: [5,3] plus a child at column 3 with widths [4] becomes [5,3,0,4].
      int rowOffset = offsetOf(child);
      List<Float> childHeights = child.getWidths();
      for (int i = 0; i < childHeights.size(); i++) {
        int idx = i + rowOffset;
        while (idx > heights.size()) {
          heights.add(0f);
        }
        if (idx < heights.size()) {
          float ph = heights.get(idx);
          float h = childHeights.get(i);
          heights.set(idx, Math.max(ph, h));
        } else {
          heights.add(childHeights.get(i));
        }
      }
    }
    expandBounds(context, bounds, page.cramped);
  }
  
  // Column index at which the child starts within this group
  protected int offsetOf(Block child) {
    // The group's left-side column count minus the child's. Example from setAlignment: height 5
    // and baseline 1 start the child of height 3 with alignOffset 1 at 5 - 1 - 2 = 2.
    return height - baseline - (child.getHeight() - child.getAlignOffset());
  }

  @Override
  public void arrange(List<Float> heights, float spacing, ColumnAlign horizontal) {
    this.heights = heights;
    this.rowSpacing = spacing;
    this.horizontal = horizontal;
    bounds = new RectF();

    float y = 0;
    for (int i = 0; i < children.size(); i++) {
      Block child = children.get(i);
      
      int rowOffset = offsetOf(child);
      // Each child gets the widths of exactly its own columns; the list must reach rowOffset plus
      // the child's height, or subList throws.
      List<Float> rowHeights = heights.subList(rowOffset, rowOffset + child.getHeight());
      child.arrange(rowHeights, spacing, horizontal);
      RectF b = child.getBounds();
      
      // x is the total width and spacing of every column before the child's first one. Example:
      // widths [5,3,…], spacing 2 and rowOffset 2 give 4 + 8 = 12.
      float x = rowOffset * spacing;
      for (int j = 0; j < rowOffset; j++) {
        x += heights.get(j);
      }

      // A Line with zero rightMargin starts at 0, because it is stretched to the group's full
      // width after this loop.
      child.offsetX = child instanceof Line && ((Line) child).style.rightMargin == 0 ? 0 : x;
      // offsetY puts the child's top at y; y then moves past the child's height plus the gap.
      child.offsetY = y - b.top;
      child.parent = this;

      y += b.height() + gap;

      b = new RectF(b);
      b.offset(child.offsetX, child.offsetY);
      bounds.union(b);
    }
    // This runs after every child is placed, since the group's full horizontal extent is only
    // known then.
    for (Block child : children) {
      if (child instanceof Line) {
        Line lb = (Line) child;
        if (lb.style.rightMargin == 0) {
          lb.bounds.right = Math.max(lb.bounds.right, bounds.right);
          lb.bounds.left = Math.min(lb.bounds.left, bounds.left);
        }
      }
    }
    // Pins the top edge to the origin, where the first child's top was placed.
    bounds.top = 0;
  }

  @Override
  public int getAlignOffset() {
    return baseline;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public List<Float> getWidths() {
    // Returns the merged per-column list itself, so an enclosing Group merges it like any other
    // child's widths.
    return heights;
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (debug && debugPaint == null) {
      debugPaint = new Paint();
      debugPaint.setStyle(Paint.Style.STROKE);
      debugPaint.setStrokeWidth(1);
      debugPaint.setColor(0xff80ff80);
    }
    for (int i = 0; i < children.size(); i++) {
      Block child = children.get(i);
      canvas.translate(child.offsetX, child.offsetY);
      child.draw(canvas);
      canvas.translate(-child.offsetX, -child.offsetY);
    }
  }

  public GroupStyle getStyle() {
    return style;
  }

  @Override
  public void collectChildren(List<LayoutNode> list) {
    for (Block child : children) {
      child.collectChildren(list);
    }
  }

  public List<Block> getChildren() {
    return children;
  }

  public void setChildren(List<Block> children) {
    this.children = children;
  }

  @Override
  public String toString() {
    return "MSGroup [children=" + children + "]";
  }

}
