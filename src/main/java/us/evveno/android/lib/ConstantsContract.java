/*
 * Gives the content URI of the library provider's constants table.
 */
package us.evveno.android.lib;

import android.net.Uri;

public final class ConstantsContract extends LibraryColumns {
	public static Uri getConstantsUri() {
		return Uri.parse("content://" + LibraryContract.AUTHORITY + "/constants");
	}
}
