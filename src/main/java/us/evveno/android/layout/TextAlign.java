/*
 * Three horizontal text alignments: left, center and right.
 */
package us.evveno.android.layout;

public enum TextAlign {
	left,
	center,
	right
}
