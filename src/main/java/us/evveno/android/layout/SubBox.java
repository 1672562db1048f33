/*
 * Places a subscript to the right of and below a base expression, and supports cursor hit-testing
 * for the pair. applyStyle passes the parent style to the base and a cramped copy one script level
 * deeper to the subscript. measure must run before draw, because draw uses the offsets that
 * measure stores in the two children.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class SubBox extends LayoutNode {
  private LayoutNode base;
  private LayoutNode subscript;
  private float gap;
  private SubAttrs attrs;

  public SubBox(SubAttrs spec) {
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
    RectF subBounds = new RectF(subscript.getBounds());

    // Compute the subscript placement
    float offsetY = extraSpace - subBounds.top;

    // The default shift puts the subscript's top on the baseline-offset line. With extraSpace 4
    // and a subscript top of -8 the shift is 12, and a minSubShift of 15px pushes it down to 15.
    if (attrs.minSubShift != null) {
      offsetY = Math.max(offsetY,
          cp.toPixels(attrs.minSubShift, paint));
    }
    subscript.offsetX = offsetX;
    subscript.offsetY = offsetY;
    // Moving this copy of the subscript bounds into base coordinates lets the union below cover
    // both parts.
    subBounds.offset(offsetX, offsetY);

    // Combine the bounds
    bounds = new RectF(baseBounds);
    bounds.union(subBounds);
  }

  @Override
  public void draw(Canvas c) {
    super.draw(c);

    // Draw the base expression
    c.translate(base.offsetX, base.offsetY);
    base.draw(c);
    c.translate(-base.offsetX, -base.offsetY);

    // Draw the subscript
    c.translate(subscript.offsetX, subscript.offsetY);
    subscript.draw(c);
    c.translate(-subscript.offsetX, -subscript.offsetY);
  }

  @Override
  public StyleAttributes getSpec() {
    return getAttrs();
  }
  
  public SubAttrs getAttrs() {
    return attrs;
  }
  
  public LayoutNode getBase() {
    return base;
  }

  public LayoutNode getSubscript() {
    return subscript;
  }

  public void setBase(LayoutNode base) {
    this.base = base;
  }

  public void setSubscript(LayoutNode subscript) {
    this.subscript = subscript;
  }

  @Override
  public int getStartIndexAt(float x) {
    return cursorRange.useDefault ? super.getStartIndexAt(x) : getCursorFlagsAt(x);
  }

  @Override
  public int getEndIndexAt(float x) {
    return cursorRange.useDefault ? super.getEndIndexAt(x) : getCursorFlagsAt(x);
  }

  /**
   * Unless the range uses defaults, only the strip at the right edge is a hit. The result packs
   * the range index into the low 12 bits, the length from bit 12 up, and two flag bits; for
   * example, index 3 and length 2 give 0xA002003. Any other x returns -1.
   */
  @Override
  public int getCursorFlagsAt(float x) {
    if (cursorRange.useDefault) {
      return super.getCursorFlagsAt(x);
    }

    if (cursorRange != null) {
      if (x > bounds.right - gap) {
        return cursorRange.index | 0x2000000 | 0x8000000 | cursorRange.length << 12;
      }
    }

    return -1;
  }

  /**
   * Only the low 12 bits of index are compared, matching the packing in getCursorFlagsAt. Indices
   * at or past the range start map to the right edge, and earlier ones map to 0.
   */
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
   * Children are added in the order base, a null separator, subscript, then this node. Nothing is
   * added when there is no cursor range.
   */
  @Override
  public void collectChildren(List<LayoutNode> children) {
    if (cursorRange != null) {
      base.collectChildren(children);
      children.add(null);
      subscript.collectChildren(children);
      children.add(this);
    }
  }

  @Override
  public String toString() {
    return "MSub [base=" + base + ", subscript=" + subscript + "]";
  }
}
