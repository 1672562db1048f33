/*
 * Content provider over three SQLite tables: constants, functions and expressions. Each is
 * reachable as a collection URI and as a single row by numeric id, under the authority read at
 * attach time. Queries go through per-table projection maps that expose the stored columns plus a
 * computed formula and type, so all three can be read with the same column names. Inserts accept
 * only collection URIs, check required fields and fill defaults, while updates and deletes accept
 * both forms and narrow by id when given one. Each change notifies observers of a URI, and query
 * registers its cursors for the URI they were read from.
 */
package us.evveno.android.lib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class LibraryProvider extends ContentProvider {

	/**
	 * Maps each requested column name to the SQL used for it. formula joins the name, an optional
	 * bracketed subscript and the expression: name "g", subscript "0" and expression "9.81" give
	 * "g[0]=9.81", and an empty subscript gives "g=9.81".
	 */
	private static HashMap<String, String> constantsProjection = new HashMap<String, String>();
	static {
		constantsProjection.put("_id", "_id");
		constantsProjection.put("name", "name");
		constantsProjection.put("subscript",
				"subscript");
		constantsProjection.put("expression",
				"expression");
		constantsProjection.put("description",
				"description");
		constantsProjection.put("modified",
				"modified");
		constantsProjection
				.put("formula",
						"name||(CASE WHEN LENGTH(SUBSCRIPT) > 0 THEN '['||SUBSCRIPT||']' ELSE '' END)||'='||expression as formula");
		// Every constant row reports type 'c'; functions report 'f', and expressions report their
		// stored type.
		constantsProjection
				.put("type", "'c' as type");
		constantsProjection.put("status",
				"status");
	}

	private static HashMap<String, String> functionsProjection = new HashMap<String, String>();
	static {
		functionsProjection.put("_id", "_id");
		functionsProjection.put("name", "name");
		functionsProjection.put("params",
				"params");
		functionsProjection.put("expression",
				"expression");
		functionsProjection.put("description",
				"description");
		functionsProjection.put("modified",
				"modified");
		// Builds name(params): "f" with "x,y" gives "f(x,y)"; in SQLite a NULL params makes the
		// whole formula NULL.
		functionsProjection.put("formula",
				"name||'('||params||')' as formula");
		functionsProjection.put("type",
				"'f' as type");
		functionsProjection.put("status",
				"status");
	}
	
	private static HashMap<String, String> expressionsProjection = new HashMap<String, String>();
	static {
		expressionsProjection.put("_id", "_id");
		expressionsProjection.put("name", "name");
		expressionsProjection.put("expression",
				"expression");
		expressionsProjection.put("description",
				"description");
		expressionsProjection.put("modified",
				"modified");
		expressionsProjection.put("formula",
				"name as formula");
		expressionsProjection.put("type", "type");
		// Every expression reports status 0 in query results.
		expressionsProjection.put("status",
				"0 as status");
	}

	private LibraryDatabaseHelper databaseHelper;

	/**
	 * Match codes returned by uriMatcher: odd values are collections and even values single rows.
	 */
	private static final int CONSTANTS = 1;
	private static final int CONSTANT_ID = 2;
	private static final int FUNCTIONS = 3;
	private static final int FUNCTION_ID = 4;
	private static final int EXPRESSIONS = 5;
	private static final int EXPRESSION_ID = 6;
	private UriMatcher uriMatcher;

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		// Set before super.attachInfo, which calls onCreate, where the URI patterns are registered
		// with this authority.
		LibraryContract.AUTHORITY = info.authority;
		super.attachInfo(context, info);

	}

	@Override
	public boolean onCreate() {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(LibraryContract.AUTHORITY, "constants",
				CONSTANTS);
		// # matches only a numeric segment, so "constants/12" gives CONSTANT_ID while a
		// non-numeric id matches nothing and is rejected as unknown.
		uriMatcher.addURI(LibraryContract.AUTHORITY, "constants/#",
				CONSTANT_ID);
		uriMatcher.addURI(LibraryContract.AUTHORITY, "functions",
				FUNCTIONS);
		uriMatcher.addURI(LibraryContract.AUTHORITY, "functions/#",
				FUNCTION_ID);
		uriMatcher.addURI(LibraryContract.AUTHORITY, "expressions",
				EXPRESSIONS);
		uriMatcher.addURI(LibraryContract.AUTHORITY, "expressions/#",
				EXPRESSION_ID);

		databaseHelper = new LibraryDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String orderBy;
		switch (uriMatcher.match(uri)) {
		case CONSTANTS:
			qb.setTables("constants");
			// With a projection map set, a null projection selects every mapped column, and
			// requested names are translated through the map.
			qb.setProjectionMap(constantsProjection);
			// Collections default to name order, with constants also ordered by subscript;
			// single-row lookups pass the caller's order through, which may be null.
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "name ASC, subscript ASC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case CONSTANT_ID:
			qb.setTables("constants");
			qb.setProjectionMap(constantsProjection);
			// The id comes from the URI path, and the builder ANDs it with any caller selection.
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			orderBy = sortOrder;
			break;
		case FUNCTIONS:
			qb.setTables("functions");
			qb.setProjectionMap(functionsProjection);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "name ASC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case FUNCTION_ID:
			qb.setTables("functions");
			qb.setProjectionMap(functionsProjection);
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			orderBy = sortOrder;
			break;
		case EXPRESSIONS:
			qb.setTables("expressions");
			qb.setProjectionMap(expressionsProjection);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "name ASC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case EXPRESSION_ID:
			qb.setTables("expressions");
			qb.setProjectionMap(expressionsProjection);
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			orderBy = sortOrder;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Collection URIs give a dir MIME type and id URIs an item type, following the platform
		// cursor conventions.
		switch (uriMatcher.match(uri)) {
		case CONSTANTS:
			return "vnd.android.cursor.dir/us.evveno.constant";
		case CONSTANT_ID:
			return "vnd.android.cursor.item/us.evveno.constant";
		case FUNCTIONS:
			return "vnd.android.cursor.dir/us.evveno.function";
		case FUNCTION_ID:
			return "vnd.android.cursor.item/us.evveno.function";
		case EXPRESSIONS:
			return "vnd.android.cursor.dir/us.evveno.expression";
		case EXPRESSION_ID:
			return "vnd.android.cursor.item/us.evveno.expression";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		if (uriMatcher.match(uri) == CONSTANTS) {

			ContentValues values;
			if (initialValues != null) {
				// Works on a copy, so the defaults added below do not change the caller's values.
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}

			Long now = Long.valueOf(System.currentTimeMillis());

			// Make sure that the fields are all set

			if (values.containsKey("name") == false) {
				throw new IllegalArgumentException(
						"Missing constant name");
			}
			if (values.containsKey("expression") == false) {
				throw new IllegalArgumentException(
						"Missing constant expression");
			}

			if (values.containsKey("modified") == false) {
				values.put("modified", now);
			}
			if (values.containsKey("status") == false) {
				values.put("status", 0);
			}

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			long rowId = db.insert("constants",
					null, values);
			// SQLiteDatabase.insert returns -1 on failure, so any non-positive id becomes an
			// SQLException.
			if (rowId > 0) {
				// The returned and notified URI is built from the contract's constants URI and the
				// new row id, not from the request URI.
				Uri constantUri = ContentUris.withAppendedId(ConstantsContract.getConstantsUri(), rowId);
				getContext().getContentResolver().notifyChange(constantUri, null);
				return constantUri;
			}

			throw new SQLException("Failed to insert row into " + uri);
		} else if (uriMatcher.match(uri) == FUNCTIONS) {

			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}

			Long now = Long.valueOf(System.currentTimeMillis());

			// Make sure that the fields are all set

			if (values.containsKey("name") == false) {
				throw new IllegalArgumentException(
						"Missing function name");
			}
			if (values.containsKey("expression") == false) {
				throw new IllegalArgumentException(
						"Missing function expression");
			}

			if (values.containsKey("modified") == false) {
				values.put("modified", now);
			}
			if (values.containsKey("status") == false) {
				values.put("status", 0);
			}

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			long rowId = db.insert("functions",
					null, values);
			if (rowId > 0) {
				Uri functionUri = ContentUris.withAppendedId(FunctionsContract.getFunctionsUri(), rowId);
				getContext().getContentResolver().notifyChange(functionUri, null);
				return functionUri;
			}

			throw new SQLException("Failed to insert row into " + uri);
		} else if (uriMatcher.match(uri) == EXPRESSIONS) {

			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}

			Long now = Long.valueOf(System.currentTimeMillis());

			// Make sure that the fields are all set

			if (values.containsKey("name") == false) {
				throw new IllegalArgumentException(
						"Missing expression name");
			}
			if (values.containsKey("expression") == false) {
				throw new IllegalArgumentException(
						"Missing expression expression");
			}
			// Expressions also need a type, which queries return as stored; no status is filled
			// in.
			if (values.containsKey("type") == false) {
				throw new IllegalArgumentException(
						"Missing type expression");
			}

			if (values.containsKey("modified") == false) {
				values.put("modified", now);
			}

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			long rowId = db.insert("expressions",
					null, values);
			if (rowId > 0) {
				Uri expressionUri = ContentUris.withAppendedId(ExpressionsContract.getExpressionsUri(), rowId);
				getContext().getContentResolver().notifyChange(expressionUri, null);
				return expressionUri;
			}

			throw new SQLException("Failed to insert row into " + uri);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String rowId;
		int count;

		switch (uriMatcher.match(uri)) {
		case CONSTANTS:
			count = db.delete("constants", selection,
					selectionArgs);
			break;
		case CONSTANT_ID:
			// Segment 0 is the table name and segment 1 the id. The caller's selection is wrapped
			// in parentheses and ANDed, as in "_id=7 AND (name=?)", so selectionArgs still bind to
			// it.
			rowId = uri.getPathSegments().get(1);
			count = db.delete("constants",
					"_id"
							+ "="
							+ rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
		case FUNCTIONS:
			count = db.delete("functions", selection,
					selectionArgs);
			break;
		case FUNCTION_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("functions",
					"_id"
							+ "="
							+ rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
		case EXPRESSIONS:
			count = db.delete("expressions", selection,
					selectionArgs);
			break;
		case EXPRESSION_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("expressions",
					"_id"
							+ "="
							+ rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The request URI is notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count;
		String rowId;

		switch (uriMatcher.match(uri)) {
		case CONSTANTS:
			count = db.update("constants", values,
					selection, selectionArgs);
			break;
		case CONSTANT_ID:
			// Same id and selection handling as delete; values are written as given, so modified
			// is not touched here.
			rowId = uri.getPathSegments().get(1);

			count = db.update("constants", values,
					"_id"
							+ "="
							+ rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
		case FUNCTIONS:
			count = db.update("functions", values,
					selection, selectionArgs);
			break;
		case FUNCTION_ID:
			rowId = uri.getPathSegments().get(1);

			count = db.update("functions", values,
					"_id"
							+ "="
							+ rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
		case EXPRESSIONS:
			count = db.update("expressions", values,
					selection, selectionArgs);
			break;
		case EXPRESSION_ID:
			rowId = uri.getPathSegments().get(1);

			count = db.update("expressions", values,
					"_id"
							+ "="
							+ rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// As in delete, observers of the request URI are notified after every update.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
