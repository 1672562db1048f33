/*
 * Gives the content URI of the library provider's functions table.
 */
package us.evveno.android.lib;

import android.net.Uri;

public final class FunctionsContract extends LibraryColumns {
	public static Uri getFunctionsUri() {
		return Uri.parse("content://" + LibraryContract.AUTHORITY + "/functions");
	}
}
