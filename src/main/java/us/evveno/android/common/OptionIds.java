/*
 * Three named int constants whose values run consecutively from 2131755008 to 2131755010.
 */
package us.evveno.android.common;

public final class OptionIds {
    public static final int options = 2131755008;
    public static final int options_feedback = 2131755009;
    public static final int options_library = 2131755010;
}
