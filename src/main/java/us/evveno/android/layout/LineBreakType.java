package us.evveno.android.layout;

/**
 * Enum names are used by name() and valueOf, so renaming any constant changes those strings.
 */
public enum LineBreakType {
	Auto,
	NewLine,
	NoBreak,
	/** A good breaking point. */
	GoogBreak,
	BadBreak
}
