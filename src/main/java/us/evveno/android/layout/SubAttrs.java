package us.evveno.android.layout;

import us.evveno.android.layout.model.Length;

public class SubAttrs extends StyleAttributes {
  /**
   * Optional lower bound on the subscript drop. Null keeps the computed value.
   */
  public Length minSubShift;
}
