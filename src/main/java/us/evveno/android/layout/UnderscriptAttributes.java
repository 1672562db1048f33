/*
 * Style for underscript layouts: a stretch flag and an alignment that defaults to centre.
 */
package us.evveno.android.layout;

public class UnderscriptAttributes extends StyleAttributes {
	
	public boolean stretchy;
	public HorizontalAlign alignment = HorizontalAlign.Center;
}
