/*
 * Places a superscript to the right of and above a base, with the same right-edge cursor
 * hit-testing as the other script boxes. The superscript gets a cramped copy of the parent style
 * one script level deeper, while the base keeps the parent style. measure fills in the child
 * offsets and bounds that draw reads.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class SupBox extends LayoutNode {
  private LayoutNode base;
  private LayoutNode superscript;
  private float gap;
  private SupAttrs attrs;

  public SupBox(SupAttrs spec) {
    super(spec);
    this.attrs = spec;
  }

  @Override
  public void applyStyle(MathStyle parentStyle) {
    super.applyStyle(parentStyle);
    base.applyStyle(parentStyle);

    MathStyle style = parentStyle.withScriptLevel(false, 1);
    style.cramped = true;
    superscript.applyStyle(style);
  }

  @Override
  public void measure(MeasureContext cp, LayoutNode parent) {
    super.measure(cp, parent);
    paint = new Paint(cp.getPaint());
    paint.setTextSize(page.fontSize);
    extraSpace = cp.getBaselineOffset(paint);

    base.measure(cp, this);
    RectF baseBounds = base.getBounds();
    float offsetX = baseBounds.right;

    superscript.measure(cp, this);

    // The superscript baseline is taken from its own paint, after the superscript has been
    // measured.
    float baseline = cp.getBaselineOffset(superscript.paint);
    // Move the superscript up to account for the baseline
    RectF supBounds = new RectF(superscript.getBounds());
    // Compute the placement for the superscript
    float offsetY =
        Math.min(extraSpace - supBounds.bottom, baseline
            + (baseBounds.top - supBounds.top));

    // Of the two candidate shifts, the smaller (higher) one wins. extraSpace 4 with a superscript
    // bottom of 3 gives 1; baseline 2 with a base top of -12 and a superscript top of -8 gives -2.
    // The result is -2, and a minSupShift of 6px lifts it to -6.
    if (attrs.minSupShift != null) {
      offsetY = Math.min(offsetY, -cp.toPixels(attrs.minSupShift, paint));
    }

    superscript.offsetX = offsetX;
    superscript.offsetY = offsetY;
    supBounds.offset(offsetX, offsetY);

    bounds = new RectF(baseBounds);
    bounds.union(supBounds);
  }

  @Override
  public void draw(Canvas c) {
    super.draw(c);

    c.translate(base.offsetX, base.offsetY);
    base.draw(c);
    c.translate(-base.offsetX, -base.offsetY);

    c.translate(superscript.offsetX, superscript.offsetY);
    superscript.draw(c);
    c.translate(-superscript.offsetX, -superscript.offsetY);
  }

  @Override
  public StyleAttributes getSpec() {
    return getAttrs();
  }

  public SupAttrs getAttrs() {
    return attrs;
  }
  
  public LayoutNode getBase() {
    return base;
  }

  public LayoutNode getSuperscript() {
    return superscript;
  }

  public void setBase(LayoutNode base) {
    this.base = base;
  }

  public void setSuperscript(LayoutNode superscript) {
    this.superscript = superscript;
  }

  @Override
  public int getStartIndexAt(float x) {
    return cursorRange != null && cursorRange.useDefault ? super.getStartIndexAt(x) : getCursorFlagsAt(x);
  }

  @Override
  public int getEndIndexAt(float x) {
    return cursorRange != null && cursorRange.useDefault ? super.getEndIndexAt(x) : getCursorFlagsAt(x);
  }

  /**
   * Here a null range simply yields -1. With defaults off, the hit area is the strip to the right
   * of bounds.right - gap.
   */
  @Override
  public int getCursorFlagsAt(float x) {
    if (cursorRange != null) {
      if (cursorRange.useDefault) {
        return super.getCursorFlagsAt(x);
      }

      if (x > bounds.right - gap) {
        return cursorRange.index | 0x2000000 | 0x8000000 | cursorRange.length << 12;
      }
    }

    return -1;
  }

  /**
   * Indices whose low 12 bits reach the range start map to the right edge. All other cases,
   * including having no range, map to 0.
   */
  @Override
  public float getCursorX(int index) {
    if (cursorRange != null) {
      if (cursorRange.useDefault) {
        return super.getCursorX(index);
      }

      if ((index & 0x0FFF) >= cursorRange.index) {
        return bounds.right;
      }
    }

    return 0;
  }
  
  /**
   * Children are added in the order base, null separator, superscript, then this node.
   */
  @Override
  public void collectChildren(List<LayoutNode> children) {
    if (cursorRange != null) {
      base.collectChildren(children);
      children.add(null);
      superscript.collectChildren(children);
      children.add(this);
    }
  }

  @Override
  public String toString() {
    return "MSup [base=" + base + ", superscript=" + superscript + "]";
  }
}
