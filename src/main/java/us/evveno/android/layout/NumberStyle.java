/*
 * Number style: integer margins, top and bottom font lengths and a spacing mode, all starting at
 * defaults.
 */
package us.evveno.android.layout;

import us.evveno.android.layout.model.Length;
import us.evveno.android.layout.model.MathSpace;

public class NumberStyle extends StyleAttributes {

    public int leftMargin = 0;

    public int rightMargin = 0;

    public Length topFont = Length.DEFAULT;

    public Length bottomFont = Length.DEFAULT;

    public MathSpace mode = MathSpace.DEFAULT;

}
