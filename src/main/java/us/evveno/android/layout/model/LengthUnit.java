/*
 * Lists the length units; Length matches every unit except percent by its two-letter name.
 */
package us.evveno.android.layout.model;

public enum LengthUnit {
	em, ex, px, in, cm, mm, pt, pc, percent, dp, sp
}
