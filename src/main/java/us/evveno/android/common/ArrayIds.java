/*
 * Holds integer ids for named arrays; language_values alone is set in the static block, so other
 * classes read it at run time instead of inlining it.
 */
package us.evveno.android.common;

public final class ArrayIds {
	public static final int history_size_values = 2131558400;
	public static final int keyDrawables = 2131558401;
	public static final int keyStyles = 2131558402;
	public static final int keyTints = 2131558403;
	public static final int language_options = 2131558404;
	public static final int language_values;
	public static final int workspace_count_values = 2131558406;

	static {
		language_values = 2131558405;
	}
}
