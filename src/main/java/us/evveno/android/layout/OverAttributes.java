/*
 * Settings for an over-script box: how the script aligns over its base, and compact, which makes
 * OverBox use script level 0 instead of 1.
 */
package us.evveno.android.layout;

public class OverAttributes extends StyleAttributes {
	public HorizontalAlign horizontalAlign = HorizontalAlign.Center;
	public boolean compact;
}
