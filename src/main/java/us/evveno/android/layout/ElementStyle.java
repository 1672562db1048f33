/*
 * Placement and strike set for a carry; null means unset, and Carries.inheritStyles then fills
 * both.
 */
package us.evveno.android.layout;

import java.util.EnumSet;

public class ElementStyle extends StyleAttributes {

  public Position position;
  public EnumSet<Strike> strikes;

}
