/*
 * Carry-row defaults: centred (N) marks, no strikes, no column shift and a 0.6 scale.
 */
package us.evveno.android.layout;

import java.util.EnumSet;

public class CarriesStyle extends ElementStyle {

  public int padding = 0;
  public float ratio = 0.6f;

  public CarriesStyle() {
    position = Position.N;
    strikes = EnumSet.noneOf(Strike.class);
  }

}
