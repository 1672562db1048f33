/*
 * Adds padding, the extra column shift each later Group child receives in setOffset.
 */
package us.evveno.android.layout;

public class GroupStyle extends RowStyle {

  public int padding = 0;

}
