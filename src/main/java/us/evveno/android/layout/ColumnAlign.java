/*
 * Placement of each character inside its column: at the start, centered or against the right edge.
 */
package us.evveno.android.layout;

public enum ColumnAlign {

    left, center, right

}
