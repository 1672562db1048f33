/*
 * Kinds of strike line Data can draw across a cell; byName maps each name, lowercased under
 * Locale.US (for example "verticalstrike"), to its constant.
 */
package us.evveno.android.layout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Strike {
  None, UpDiagonalStrike, DownDiagonalStrike, VerticalStrike, HorizontalStrike;

  public static Map<String, Strike> byName = new HashMap<String, Strike>();

  static {
    Strike[] vals = Strike.values();
    for (Strike rv : vals) {
      byName.put(rv.name().toLowerCase(Locale.US), rv);
    }
  }
}
