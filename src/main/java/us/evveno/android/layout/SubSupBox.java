/*
 * Places a subscript and a superscript at the same horizontal offset to the right of a base, and
 * handles cursor hit-testing for the group. Both scripts receive one shared cramped MathStyle
 * instance that is one script level deeper than the parent. measure stores each child's offsets
 * and the combined bounds, and draw later relies on them.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class SubSupBox extends LayoutNode {
  private LayoutNode base;
  private LayoutNode subscript;
  private LayoutNode superscript;
  private float gap;
  private SubSupAttrs attrs;

  public SubSupBox(SubSupAttrs spec) {
    super(spec);
    this.attrs = spec;
  }

  @Override
  public void applyStyle(MathStyle parentStyle) {
    super.applyStyle(parentStyle);
    base.applyStyle(parentStyle);

    MathStyle style = parentStyle.withScriptLevel(false, 1);
    style.cramped = true;
    subscript.applyStyle(style);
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

    subscript.measure(cp, this);
    // Each script's baseline is read from that script's paint, after the script has been measured.
    float subBaseline = cp.getBaselineOffset(subscript.paint);
    superscript.measure(cp, this);
    float supBaseline = cp.getBaselineOffset(superscript.paint);
    
    RectF subBounds = new RectF(subscript.getBounds());

    // Compute the offset
    float offsetY =
        Math.max(extraSpace - subBounds.top, baseBounds.bottom
            - subBaseline);
    // The subscript drops far enough to clear both the baseline-offset line and the base's bottom.
    // With extraSpace 4, a subscript top of -8, a base bottom of 3 and a subscript baseline of 2,
    // the shift is max(12, 1) = 12.
    if (attrs.minSubShift != null) {
      offsetY = Math.max(offsetY,
          cp.toPixels(attrs.minSubShift, paint));
    }
    subscript.offsetX = offsetX;
    subscript.offsetY = offsetY;
    subBounds.offset(offsetX, offsetY);

    RectF supBounds = new RectF(superscript.getBounds());

    offsetY =
        Math.min(extraSpace - supBounds.bottom,
            supBaseline + (baseBounds.top - supBounds.top));
    // Negative y points up, so minSupShift is negated and min picks the higher position. With
    // extraSpace 4, a superscript bottom of 3 and baseline of 2, a base top of -12 and a
    // superscript top of -8, the shift is min(1, -2) = -2; a 6px minimum moves it to -6.
    if (attrs.minSupShift != null) {
      offsetY =
          Math.min(offsetY, -cp.toPixels(attrs.minSupShift, paint));
    }
    superscript.offsetX = offsetX;
    superscript.offsetY = offsetY;
    supBounds.offset(offsetX, offsetY);
    // Bounds start from the base and grow to include both shifted script rectangles.
    bounds = new RectF(baseBounds);
    bounds.union(subBounds);
    bounds.union(supBounds);
  }

  @Override
  public void draw(Canvas c) {
    super.draw(c);

    c.translate(base.offsetX, base.offsetY);
    base.draw(c);
    c.translate(-base.offsetX, -base.offsetY);

    c.translate(subscript.offsetX, subscript.offsetY);
    subscript.draw(c);
    c.translate(-subscript.offsetX, -subscript.offsetY);

    c.translate(superscript.offsetX, superscript.offsetY);
    superscript.draw(c);
    c.translate(-superscript.offsetX, -superscript.offsetY);
  }

  @Override
  public StyleAttributes getSpec() {
    return getAttrs();
  }

  public SubSupAttrs getAttrs() {
    return attrs;
  }
  
  public LayoutNode getBase() {
    return base;
  }

  public LayoutNode getSubscript() {
    return subscript;
  }

  public LayoutNode getSuperscript() {
    return superscript;
  }

  public void setBase(LayoutNode base) {
    this.base = base;
  }

  public void setSubscript(LayoutNode subscript) {
    this.subscript = subscript;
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
   * Falls back to the inherited result only when a range exists and uses defaults. Otherwise, only
   * an x beyond bounds.right - gap is a hit and returns the packed index, length and flags; every
   * other case returns -1.
   */
  @Override
  public int getCursorFlagsAt(float x) {
    if (cursorRange != null && cursorRange.useDefault) {
      return super.getCursorFlagsAt(x);
    }

    if (cursorRange != null) {
      if (x > bounds.right - gap) {
        return cursorRange.index | 0x2000000 | 0x8000000 | cursorRange.length << 12;
      }
    }

    return -1;
  }

  @Override
  public float getCursorX(int index) {
    if (cursorRange.useDefault) {
      return super.getCursorX(index);
    }

    if (cursorRange != null) {
      if ((index & 0x0FFF) >= cursorRange.index) {
        return bounds.right;
      } else {
        return 0;
      }
    }

    return 0;
  }
  
  /**
   * Children are added in the order base, null, subscript, null, superscript, then this node; the
   * nulls separate the slots.
   */
  @Override
  public void collectChildren(List<LayoutNode> children) {
    if (cursorRange != null) {
      base.collectChildren(children);
      children.add(null);
      subscript.collectChildren(children);
      children.add(null);
      superscript.collectChildren(children);
      children.add(this);
    }
  }

  @Override
  public String toString() {
    return "MSubSup [base=" + base + ", subscript=" + subscript + ", superscript=" + superscript
        + "]";
  }
}
