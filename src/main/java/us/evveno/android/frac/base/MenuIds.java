/*
 * Holds three int ids; only options is assigned in the static initializer.
 */
package us.evveno.android.frac.base;

public final class MenuIds
{
    public static final int options;

    public static final int options_feedback = 2131755009;

    public static final int options_library = 2131755010;

    static
    {
        options = 2131755008;
    }
}
