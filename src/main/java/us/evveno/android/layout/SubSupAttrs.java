package us.evveno.android.layout;

import us.evveno.android.layout.model.Length;

public class SubSupAttrs extends StyleAttributes {
  /**
   * Optional bounds on each script's shift. Null keeps the computed shift.
   */
  public Length minSubShift;
  public Length minSupShift;
}
