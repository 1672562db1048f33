package us.evveno.android.layout.model;

/**
 * Line related attribute value
 */
public enum LineWeight {
	/**
	 * MathSpace keeps one shared preset per constant: THIN, MEDIUM, THICK.
	 */
	Thin, Medium, Thick;
}
