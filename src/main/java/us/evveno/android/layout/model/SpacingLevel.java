package us.evveno.android.layout.model;

/**
 * Spacing level of a {@link LineSpacing}.
 */
public enum SpacingLevel {
	/**
	 * Each constant has a shared LineSpacing preset: LOOSE, MEDIUM, TIGHT.
	 */
	Loose, Medium, Tight;
}
