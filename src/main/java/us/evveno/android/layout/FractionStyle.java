/*
 * Fraction settings: the bar's thickness comes from lineStyle, each part's horizontal alignment
 * defaults to centre, and shift is added to both parts' script level.
 */
package us.evveno.android.layout;

import us.evveno.android.layout.model.MathSpace;

public class FractionStyle extends StyleAttributes {	
	public MathSpace lineStyle = MathSpace.DEFAULT;
	public HorizontalAlign numeratorAlign = HorizontalAlign.Center;
	public HorizontalAlign denominatorAlign = HorizontalAlign.Center;
	public boolean displayFlag = false;
	public int shift = 0;	
}
