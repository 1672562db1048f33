/*
 * Reads every row of the constants, functions and expressions tables through the activity's
 * content resolver and writes them out, either as one indented JSON object or as plain text. Both
 * paths get their data from readRows, which turns each row into a JSON object keyed by column
 * name, so the text format is built from the same JSON rows as the JSON one. The column arrays
 * decide which fields are read and in what order.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the whole library in the two formats LibraryImporter reads: export gives the JSON
 * document {"constants":[...], "functions":[...], "expressions":[...]}, exportText the line
 * format (def name = expr, def f(x) { .. }, exp&lt;type&gt; "name" { .. }, # description).
 */
public class LibraryExporter {

	/**
	 * readRows reads the cursor by index into these arrays, so each array's order must match the
	 * projection it passes; "status" is the only column read as an int.
	 */
	static final String[] CONSTANT_COLUMNS = {"name", "subscript", "expression", "description", "status"};
	static final String[] FUNCTION_COLUMNS = {"name", "params", "expression", "description", "status"};
	static final String[] EXPRESSION_COLUMNS = {"name", "expression", "description", "type"};

	public static String export(Activity activity) throws JSONException {
		ContentResolver resolver = activity.getContentResolver();
		JSONObject obj = new JSONObject();
		obj.put("constants", readRows(resolver, ConstantsContract.getConstantsUri(), CONSTANT_COLUMNS));
		obj.put("functions", readRows(resolver, FunctionsContract.getFunctionsUri(), FUNCTION_COLUMNS));
		obj.put("expressions", readRows(resolver, ExpressionsContract.getExpressionsUri(), EXPRESSION_COLUMNS));
		// The indent factor 1 puts each nested level one space deeper.
		return obj.toString(1);
	}

	public static String exportText(Activity activity) throws JSONException {
		ContentResolver resolver = activity.getContentResolver();
		StringBuilder sb = new StringBuilder();
		sb.append("## ").append(activity.getTitle()).append('\n');

		JSONArray constants = readRows(resolver, ConstantsContract.getConstantsUri(), CONSTANT_COLUMNS);
		for (int i = 0; i < constants.length(); i++) {
			JSONObject c = constants.getJSONObject(i);
			appendDescription(sb, c);
			// A null subscript is left out of the row and so becomes "", which writes no brackets;
			// name "g", subscript "0" and expression "9.81" give "def g[0] = 9.81".
			String subscript = c.optString("subscript", "");
			sb.append("def ").append(c.getString("name"));
			if (subscript.length() > 0) {
				sb.append('[').append(subscript).append(']');
			}
			// getString throws JSONException when name or expression was null in the table,
			// because readRows omits null columns.
			sb.append(" = ").append(c.getString("expression")).append('\n');
		}

		JSONArray functions = readRows(resolver, FunctionsContract.getFunctionsUri(), FUNCTION_COLUMNS);
		for (int i = 0; i < functions.length(); i++) {
			JSONObject f = functions.getJSONObject(i);
			appendDescription(sb, f);
			sb.append("def ").append(f.getString("name"))
					.append('(').append(f.optString("params", "")).append(") {\n");
			appendBlock(sb, f.getString("expression"));
		}

		JSONArray expressions = readRows(resolver, ExpressionsContract.getExpressionsUri(), EXPRESSION_COLUMNS);
		for (int i = 0; i < expressions.length(); i++) {
			JSONObject e = expressions.getJSONObject(i);
			appendDescription(sb, e);
			// A row without a type is written as type "e"; quote turns the name into a JSON string
			// literal, escaping any quotes in it.
			sb.append("exp<").append(e.optString("type", "e")).append("> ")
					.append(JSONObject.quote(e.getString("name"))).append(" {\n");
			appendBlock(sb, e.getString("expression"));
		}
		return sb.toString();
	}

	private static void appendDescription(StringBuilder sb, JSONObject entry) {
		String desc = entry.optString("description", "");
		if (desc.length() > 0) {
			// A description is one line in the text format.
			sb.append("# ").append(desc.replace('\n', ' ')).append('\n');
		}
	}

	private static void appendBlock(StringBuilder sb, String text) {
		if (!TextUtils.isEmpty(text)) {
			// Each line is indented two spaces, and split drops trailing empty strings, so
			// "a\nb\n" gives "  a\n  b\n}\n" with no blank line.
			for (String line : text.split("\n")) {
				sb.append("  ").append(line).append('\n');
			}
		}
		sb.append("}\n");
	}

	/**
	 * Every row of the table, the given columns only; null values are left out.
	 */
	static JSONArray readRows(ContentResolver resolver, Uri uri, String[] columns) throws JSONException {
		JSONArray rows = new JSONArray();
		Cursor c = resolver.query(uri, columns, null, null, null);
		// A null cursor gives an empty array, so that section of the export is simply empty.
		if (c == null) {
			return rows;
		}
		try {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < columns.length; i++) {
					// Skipped columns leave their key absent, so the callers' optString defaults
					// apply.
					if (c.isNull(i)) {
						continue;
					}
					if ("status".equals(columns[i])) {
						row.put(columns[i], c.getInt(i));
					} else {
						row.put(columns[i], c.getString(i));
					}
				}
				rows.put(row);
			}
		} finally {
			// The cursor is closed even when a put throws JSONException.
			c.close();
		}
		return rows;
	}
}
