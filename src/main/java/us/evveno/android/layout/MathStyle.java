/*
 * Carries the math rendering state (display mode, script depth, sizes, color) down the layout
 * tree. Boxes derive a child's style by copying it, rather than editing the parent's instance,
 * through withScriptLevel and inheritFrom.
 */
package us.evveno.android.layout;

import us.evveno.android.layout.model.ColorValue;

public class MathStyle extends StyleAttributes {
  public static final ColorValue defaultColor = new ColorValue(0xFFA8A8A8);
  public static final ColorValue fallbackColor = ColorValue.DEFAULT;

  // Current display style
  public boolean displayStyle;
  // Script nesting level, 0 == not nested
  public int scriptLevel;
  // Current font scaling for superscripts and subscripts
  public float scaleFactor;
  // Minimal font size
  public float minSize;
  // Current font size
  public float fontSize;
  // Cramped
  public boolean cramped;
  // Current color as a packed value
  public int colorValue;
  public int flags;
  
  public MathStyle() {
    displayStyle = true;
    scriptLevel = 0;
    scaleFactor = 0.71f;
    minSize = 8;
    fontSize = 16;
    colorValue = defaultColor.getArgb();
    decoration = fallbackColor;
  }

  @Override
  public StyleAttributes copy() {
    return duplicate();
  }
  
  /**
   * Font size is scaled from this style's own size, not from the accumulated depth. With size 16
   * and factor 0.71, dlevel 1 gives 11.36 and dlevel 2 gives about 8.07, and any result below
   * minSize (8) is clamped up to it.
   */
  public MathStyle withScriptLevel(boolean displayStyle, int dlevel) {
    MathStyle style = this.duplicate();
    style.displayStyle = displayStyle;
    style.scriptLevel += dlevel;
    style.fontSize = (float) Math.max(minSize,
        fontSize * Math.pow(scaleFactor, dlevel));
    style.color = this.color;
    return style;
  }

  /**
   * Returns this same instance when other has no color, so a caller must not mutate the result
   * unless it knows the result is a copy.
   */
  public MathStyle inheritFrom(StyleAttributes other) {
    MathStyle newStyle = this;

    if (other.color != null) {
      newStyle = this.duplicate();
      newStyle.color = other.color;
    }

    return newStyle;
  }

  public MathStyle duplicate() {
    MathStyle that = null;
    try {
      that = (MathStyle) super.clone();
    } catch (CloneNotSupportedException e) {
    }
    return that;
  }
}
