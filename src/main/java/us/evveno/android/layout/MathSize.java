/*
 * Describes a size either as a named level, with shared SMALL, NORMAL and BIG instances, or as an
 * explicit font length; each constructor sets just one field.
 */
package us.evveno.android.layout;

import us.evveno.android.layout.model.Length;

public class MathSize {
	
	public static final MathSize SMALL = new MathSize(SizeLevel.Small);
	public static final MathSize NORMAL = new MathSize(SizeLevel.Normal);
	public static final MathSize BIG = new MathSize(SizeLevel.Big);

	public Length font;
	public SizeLevel level;
	
	public MathSize(SizeLevel level) {
		this.level = level;
	}

	public MathSize(Length font) {
		this.font = font;
	}
}
