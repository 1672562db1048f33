/*
 * Creates and migrates the SQLite file behind the library, with tables for constants, functions
 * and expressions at schema version 9. Upgrades from below version 2 drop all three tables and
 * rebuild them. Later versions migrate step by step: each block runs when the old version is below
 * its threshold, so an old version of 4 runs the blocks for 5, 7, 8 and 9 in that order.
 */
package us.evveno.android.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class LibraryDatabaseHelper extends SQLiteOpenHelper {
    LibraryDatabaseHelper(Context context) {
        // Version 9 is what makes the framework call onUpgrade for files written at a lower
        // version.
        super(context, "library.db", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // status defaults to 0, which the list switches show as on; category and owner have no
        // default.
        db.execSQL(
                "CREATE TABLE constants (" +
               		"_id INTEGER PRIMARY KEY," +
               		"name TEXT," +
               		"subscript TEXT," +
               		"expression TEXT," +
               		"description TEXT," +
               		"modified INTEGER," +
                    "status INTEGER NOT NULL DEFAULT 0," +
                    "category TEXT," +
                    "owner TEXT" +
                    ");");
        db.execSQL(
        		"CREATE TABLE functions (" +
        			"_id INTEGER PRIMARY KEY," +
        	   		"name TEXT," +
        	   		"params TEXT," +
        	   		"expression TEXT," +
        	   		"description TEXT," +
        	   		"modified INTEGER," +
                    "status INTEGER NOT NULL DEFAULT 0," +
                    "category TEXT," +
                    "owner TEXT" +
        	   		");");
        db.execSQL(
        		"CREATE TABLE expressions (" +
        			"_id INTEGER PRIMARY KEY," +
        	   		"name TEXT," +
        	   		"expression TEXT," +
        	   		"description TEXT," +
        	   		"modified INTEGER," +
        	   		"type TEXT" +
        	   		");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Kills the table and existing data
    	if (oldVersion < 2) {
	        Log.w("LibraryProvider",
	                "Upgrading database from version " + oldVersion + " to "
	                        + newVersion + ", which will destroy all old data");
	        db.execSQL("DROP TABLE IF EXISTS constants");
	        db.execSQL("DROP TABLE IF EXISTS functions");
	        db.execSQL("DROP TABLE IF EXISTS expressions");
	        onCreate(db);
	        // The recreated tables already have the current schema.
	        return;
    	}

    	if (oldVersion < 4) {
    		db.execSQL("DROP TABLE IF EXISTS graphs");
    		db.execSQL("ALTER TABLE expressions ADD type TEXT");
    	}

    	if (oldVersion < 5) {
			// Rows from before version 5 get type 'e' wherever none is set.
			db.execSQL("UPDATE expressions SET TYPE='e' WHERE TYPE IS NULL");
		} else if (oldVersion == 5) {
			try {
				db.execSQL("ALTER TABLE expressions ADD type TEXT");
				db.execSQL("UPDATE expressions SET TYPE='e' WHERE TYPE IS NULL");
			} catch (Exception e) {
			}
		}

        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE constants ADD status INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE constants ADD category TEXT");
            db.execSQL("ALTER TABLE constants ADD owner TEXT");
            // Sets every existing constant to status 0 explicitly.
            db.execSQL("UPDATE constants SET status=0");
        }

        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE functions ADD status INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE functions ADD category TEXT");
            db.execSQL("ALTER TABLE functions ADD owner TEXT");
            db.execSQL("UPDATE functions SET status=0");
        }

        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE functions ADD params TEXT");
            // Copies each function's args value into the new params column, then clears args.
            db.execSQL("UPDATE functions SET params = args");
            db.execSQL("UPDATE functions SET args = NULL");
        }
    }
}
