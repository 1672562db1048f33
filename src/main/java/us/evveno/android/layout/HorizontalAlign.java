/*
 * Three horizontal alignment values: left, center and right.
 */
package us.evveno.android.layout;

public enum HorizontalAlign {

    Left, Center, Right

}
