/*
 * Describes line spacing as either a named SpacingLevel or an explicit Length. Each constructor
 * sets one and leaves the other null, so readers must check which one is present. DEFAULT_LENGTH
 * parses to 0.4 em.
 */
package us.evveno.android.layout.model;

public class LineSpacing {
	public final SpacingLevel level;
	public final Length length;
	public static final Length DEFAULT_LENGTH = new Length("0.4em");

	public LineSpacing(SpacingLevel level) {
		this.level = level;
		this.length = null;
	}

	public LineSpacing(Length length) {
		this.level = null;
		this.length = length;
	}

	public static final LineSpacing LOOSE = new LineSpacing(SpacingLevel.Loose);
	public static final LineSpacing MEDIUM = new LineSpacing(SpacingLevel.Medium);
	public static final LineSpacing TIGHT = new LineSpacing(SpacingLevel.Tight);
	public static final LineSpacing DEFAULT = MEDIUM;
}
