/*
 * Lists text style variants, from plain weights and slants to letter families and shape styles.
 */
package us.evveno.android.layout;

public enum MathVariant {
	Normal,
	Bold,
	Italic,
	BoldItalic,
	
	DoubleStruck,
	BoldFractur,
	Script,
	BoldScript,
	Fractur,
	SansSerif,
	BoldSansSerif,
	SansSerifItalic,
	SansSerifBoldItalic,
	Monospace,
	
	Initial,
	Tailed,
	Looped,
	Stretched
}
