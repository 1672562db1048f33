/*
 * Holds the provider authority that the three library table URIs use.
 */
package us.evveno.android.lib;

public final class LibraryContract {
	public static String AUTHORITY = "us.evveno.provider.Library";
}
