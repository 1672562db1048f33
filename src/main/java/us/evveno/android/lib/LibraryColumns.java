/*
 * Common base for the library contracts, inheriting the BaseColumns _id column name.
 */
package us.evveno.android.lib;

import android.provider.BaseColumns;

public abstract class LibraryColumns implements BaseColumns {
}
