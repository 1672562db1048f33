/*
 * Holds a single int id, library, as a compile-time constant.
 */
package us.evveno.android.frac.base;

public final class R$raw
{
    public static final int library = 2131165184;
}
