/*
 * Style attributes plus a text variant defaulting to Normal, and a size.
 */
package us.evveno.android.layout;

public class StyledBox extends StyleAttributes {
	
	public MathVariant variant = MathVariant.Normal;
	public MathSize size;
}
