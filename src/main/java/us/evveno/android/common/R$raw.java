/*
 * Holds one integer id, library, which is set in the static initializer.
 */
package us.evveno.android.common;

public final class R$raw {
	public static final int library;

	static {
		library = 2131165184;
	}
}
