/*
 * Choices for aligning a stack's rows: by left edge, center, right edge or decimal point.
 */
package us.evveno.android.layout;

public enum CellAlign {

    left, center, right, decimalpoint

}
