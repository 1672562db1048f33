/*
 * Five vertical alignment choices: top, bottom, center, baseline and axis.
 */
package us.evveno.android.layout;

public enum VerticalAlign {
	top,
	bottom,
	center,
	baseline,
	axis
}
