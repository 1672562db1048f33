/*
 * Holds a space as either a LineWeight or a Length. Each constructor sets only one field and
 * leaves the other null. The public, mutable constants are shared, and DEFAULT is the MEDIUM
 * object.
 */
package us.evveno.android.layout.model;

public class MathSpace {
	public LineWeight space;
	public Length length;

	public MathSpace(LineWeight space) {
		this.space = space;
	}
	
	public MathSpace(Length length) {
		this.length = length;
	}

	public static final MathSpace THIN = new MathSpace(LineWeight.Thin);
	public static final MathSpace MEDIUM = new MathSpace(LineWeight.Medium);
	public static final MathSpace THICK = new MathSpace(LineWeight.Thick);
	public static final MathSpace DEFAULT = MEDIUM;

}
