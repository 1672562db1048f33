/*
 * Gives the content URI of the library provider's expressions table.
 */
package us.evveno.android.lib;

import android.net.Uri;

public final class ExpressionsContract extends LibraryColumns {
	public static Uri getExpressionsUri() {
		return Uri.parse("content://" + LibraryContract.AUTHORITY + "/expressions");
	}
}
