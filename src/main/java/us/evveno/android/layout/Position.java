/*
 * Compass placement of a carry over its column; Carries.arrange distinguishes only N, NE and NW.
 */
package us.evveno.android.layout;

public enum Position {
  W, NW, N, NE, E, SE, S, SW
}
