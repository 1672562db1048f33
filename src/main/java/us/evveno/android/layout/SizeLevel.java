/*
 * Three named size steps, used by the shared MathSize constants.
 */
package us.evveno.android.layout;

public enum SizeLevel {
	Small,
	Normal,
	Big
}
