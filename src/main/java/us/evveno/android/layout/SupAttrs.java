package us.evveno.android.layout;

import us.evveno.android.layout.model.Length;

public class SupAttrs extends StyleAttributes {
  public Length minSupShift;
}
