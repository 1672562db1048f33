/*
 * Stack row style; gap is added to the row's starting column in setOffset.
 */
package us.evveno.android.layout;

public class RowStyle extends StyleAttributes {

    public int gap = 0;

}
