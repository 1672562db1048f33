/*
 * Lengths for a space: baseFont gives width, subFont height above the baseline, superFont depth
 * below; null leaves that extent zero.
 */
package us.evveno.android.layout;

import us.evveno.android.layout.model.Length;

public class SpaceStyle extends StyledBox {

    public Length baseFont;

    public Length subFont;

    public Length superFont;

    public LineBreakType fit = LineBreakType.Auto;

    public Length fallbackFont = Length.DEFAULT;

}
