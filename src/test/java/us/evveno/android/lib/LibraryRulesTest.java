/*
 * Checks the library importer and the content provider directly, with no screens involved.
 * importText feeds a string to a LibraryImporter through a reader and returns how many entries it
 * stored. The tables are then read back one column at a time through the provider, and the
 * expected lists show that they start empty here.
 */
package us.evveno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The importer's two formats and the provider's queries, on the app's own provider. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

	private static int importText(String text, boolean replace) throws Exception {
		LibraryImporter importer = new LibraryImporter(null, null);
		importer.setReplaceExisting(replace);
		// Returns the number of entries stored; entries that are skipped are not counted.
		return importer.importEntries(LibScreens.app(), new BufferedReader(new StringReader(text)));
	}

	private static ContentResolver resolver() {
		return LibScreens.app().getContentResolver();
	}

	@Test
	public void textFormat() throws Exception {
		String text = "## a comment\n\n# description of the constant, not stored\ndef k[1] = 2/3\n"
				+ "def 2f(a) {\n  a\n}\n"
				+ "def sq(a, b) {\n  a*b\n  +1 }\n"
				+ "# kept\ndef Area {\n  1/2\n}\n"
				+ "exp<t> \"T\\u00e9\" {\n  3\n}\n"
				+ "def m = 5\n";
		// Five entries count: k[1], sq, Area, Té and m; 2f(a) is not among them.
		assertEquals(5, importText(text, false));
		assertEquals(Arrays.asList("k[1]=2/3", "m=5"), LibScreens.column(ConstantsContract.getConstantsUri(), "formula"));
		assertEquals(Arrays.asList(null, null), LibScreens.column(ConstantsContract.getConstantsUri(), "description"));
		assertEquals(Arrays.asList("sq(a, b)"), LibScreens.column(FunctionsContract.getFunctionsUri(), "formula"));
		assertEquals(Arrays.asList("a*b\n+1"), LibScreens.column(FunctionsContract.getFunctionsUri(), "expression"));
		assertEquals(Arrays.asList("Area", "T\u00e9"), LibScreens.column(ExpressionsContract.getExpressionsUri(), "name"));
		assertEquals(Arrays.asList("kept", ""), LibScreens.column(ExpressionsContract.getExpressionsUri(), "description"));
		// def gives expressions type e, and exp<t> gives t.
		assertEquals(Arrays.asList("e", "t"), LibScreens.column(ExpressionsContract.getExpressionsUri(), "type"));

		// An entry whose key exists is skipped, or replaced when replacing is on.
		assertEquals(0, importText("def k[1] = 7\n", false));
		assertEquals(1, importText("def k[1] = 7\n", true));
		// The replaced constant keeps its place in provider order.
		assertEquals(Arrays.asList("k[1]=7", "m=5"), LibScreens.column(ConstantsContract.getConstantsUri(), "formula"));
	}

	@Test
	public void jsonFormat() throws Exception {
		// The expression's value is a JSON string escaped inside JSON, and it is stored as plain
		// text.
		assertEquals(3, importText("{\"constants\":[{\"name\":\"k\",\"expression\":\"2\",\"status\":1}],\n"
				+ "\"functions\":[{\"name\":\"f\",\"params\":\"a\",\"expression\":\"a+1\",\"description\":\"next\"}],\n"
				+ "\"expressions\":[{\"name\":\"E\",\"expression\":\"{\\\"items\\\":[]}\",\"type\":\"e\"}]}", false));
		assertEquals(Arrays.asList("k=2"), LibScreens.column(ConstantsContract.getConstantsUri(), "formula"));
		assertEquals(Arrays.asList("1"), LibScreens.column(ConstantsContract.getConstantsUri(), "status"));
		assertEquals(Arrays.asList("next"), LibScreens.column(FunctionsContract.getFunctionsUri(), "description"));
		assertEquals(Arrays.asList("{\"items\":[]}"), LibScreens.column(ExpressionsContract.getExpressionsUri(), "expression"));
		try {
			importText("{\"constants\":[{\"name\":\"j\",\"expression\":\"1\"},{\"name\":\"i\"}]}", false);
			// The second constant has no expression, so the import stops with a JSONException.
			fail("an entry without its expression is an error");
		} catch (JSONException expected) {
		}
		// Entries read before the faulty one stay imported.
		assertEquals(Arrays.asList("j=1", "k=2"), LibScreens.column(ConstantsContract.getConstantsUri(), "formula"));

		// The JSON the library is shared as reads back into an empty library unchanged.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The activity is only built, not set up; it serves as the context for the export.
		String json = LibraryExporter.export(activity);
		for (Uri uri : new Uri[] {ConstantsContract.getConstantsUri(), FunctionsContract.getFunctionsUri(),
				ExpressionsContract.getExpressionsUri()}) {
			resolver().delete(uri, null, null);
		}
		// Four entries come back: constants j and k, function f and expression E.
		assertEquals(4, importText(json, false));
		assertEquals(json, LibraryExporter.export(activity));
	}

	@Test
	public void providerQueries() {
		ContentValues c = new ContentValues();
		c.put("name", "g");
		c.put("subscript", "n");
		c.put("expression", "9.8");
		Uri constant = resolver().insert(ConstantsContract.getConstantsUri(), c);
		// The first insert into a fresh table gets id 1.
		assertEquals(ContentUris.withAppendedId(ConstantsContract.getConstantsUri(), 1), constant);
		try (Cursor cur = resolver().query(constant, new String[] {"formula", "type", "status"}, null, null, null)) {
			cur.moveToFirst();
			// The provider builds the formula g[n]=9.8 and fills type c and status 0 when they are
			// not supplied.
			assertEquals("g[n]=9.8 c 0", cur.getString(0) + " " + cur.getString(1) + " " + cur.getInt(2));
		}
		ContentValues e = new ContentValues();
		e.put("name", "E");
		e.put("expression", "1");
		try {
			resolver().insert(ExpressionsContract.getExpressionsUri(), e);
			// Expressions get no default type, so the insert is rejected with
			// IllegalArgumentException.
			fail("an expression needs a type");
		} catch (IllegalArgumentException expected) {
		}
		e.put("type", "e");
		Uri expression = resolver().insert(ExpressionsContract.getExpressionsUri(), e);
		try (Cursor cur = resolver().query(expression, new String[] {"formula", "type", "status"}, null, null, null)) {
			cur.moveToFirst();
			// An expression's formula is just its name.
			assertEquals("E e 0", cur.getString(0) + " " + cur.getString(1) + " " + cur.getInt(2));
		}
		ContentValues update = new ContentValues();
		update.put("status", 2);
		assertEquals(1, resolver().update(constant, update, null, null));
		// The list shows statuses 0 and 1 only.
		try (Cursor cur = resolver().query(ConstantsContract.getConstantsUri(), LibraryListFragment.CONSTANT_PROJECTION,
				"status in (0, 1)", null, null)) {
			// Status 2 is outside the filter, so the updated constant is not listed.
			assertEquals(0, cur.getCount());
		}
		assertEquals(1, resolver().delete(constant, null, null));
		try {
			// A path the provider does not know throws IllegalArgumentException.
			resolver().query(Uri.parse("content://" + LibraryContract.AUTHORITY + "/graphs"), null, null, null, null);
			fail("unknown table");
		} catch (IllegalArgumentException expected) {
		}
	}
}
