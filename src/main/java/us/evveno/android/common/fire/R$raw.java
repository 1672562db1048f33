/*
 * Holds the generated integer identifier of a raw resource named library.
 */
package us.evveno.android.common.fire;

public final class R$raw {
    public static final int library = 2131165184;
}
