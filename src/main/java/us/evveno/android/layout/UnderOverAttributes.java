/*
 * Style for under-over layouts: a stretch flag per script and an alignment that defaults to
 * centre.
 */
package us.evveno.android.layout;

public class UnderOverAttributes extends StyleAttributes {
	
	public boolean underStretchy;
	public boolean overStretchy;
	public HorizontalAlign alignment = HorizontalAlign.Center;
}
