/*
 * Robolectric tests of the library workflows. They save the calculator worksheet to the library,
 * load entries back, settle a name clash, import text and JSON library files, and share the
 * library as text. The helpers drive the screens as a user would: they follow each started
 * activity and hand activity results back by hand through receiveResult. Saving and importing
 * finish in the background, so the tests poll with AppRun.waitFor before asserting. Library state
 * is reset before and after every test.
 */
package us.evveno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ActivityChooserModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.frac.FracActivity;
import us.evveno.android.server.AppRun;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.frac.base.StringIds;
import us.evveno.android.util.Environment;

@RunWith(RobolectricTestRunner.class)
public class LibraryWorkflowTest {

	/** Library state is per process; other tests in this JVM get a fresh one too. */
	@Before
	@After
	public void freshProcess() {
		LibScreens.freshProcess();
	}

	/** The calculator of a user with a perpetual licence (noAdsState third char 'f', stored as a purchase does). */
	private static FracActivity licensedCalculator() {
		// The lambda goes to startCalculator as a setup step that stores the licence string in the
		// default preferences.
		FracActivity frac = AppRun.startCalculator(
				() -> AppPreferences.saveNoAdsState(AppPreferences.defaultPrefs(LibScreens.app()), "__f"));
		return frac;
	}

	/** Calculator, Save, To library: the save screen, its add button, the expression editor. */
	private static LibraryDetailsActivity saveWorksheet(FracActivity frac, String name) {
		// The menu entry is picked by its visible title, so the text must equal the string
		// resource.
		LibScreens.click(LibScreens.menu(frac), frac.getString(StringIds.save_to_library_menu));
		LibraryPagerActivity pager = LibScreens.follow(frac, LibraryPagerActivity.class);
		// Before anything is added, the save screen lists the two bundled worksheets.
		LibScreens.rows(pager, 2);
		pager.findViewById(ViewIds.add).performClick();
		LibraryDetailsActivity details = LibScreens.follow(pager, LibraryDetailsActivity.class);
		LibScreens.type(details, ViewIds.libName, name);
		// The save ends asynchronously, so callers wait for the details screen to finish or for a
		// dialog to appear.
		LibScreens.click(LibScreens.menu(details), details.getString(StringResources.save_button));
		return details;
	}

	/** Calculator, Load, From library: picks the row and hands the result back. */
	private static void loadWorksheet(FracActivity frac, String name, int count) {
		LibScreens.click(LibScreens.menu(frac), frac.getString(StringIds.load_from_library_menu));
		// The request is only peeked, not removed, so the same intent can be passed to
		// receiveResult after the pager answers.
		Intent request = shadowOf(frac).peekNextStartedActivityForResult().intent;
		LibraryPagerActivity pager = LibScreens.follow(frac, LibraryPagerActivity.class);
		LibScreens.rows(pager, count);
		LibScreens.tapRow(pager, name);
		// Tapping a row finishes the pager with a result instead of opening the entry.
		assertTrue(pager.isFinishing());
		// Hands the pager's result code and intent back to the calculator, which then replaces its
		// expression.
		shadowOf(frac).receiveResult(request, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
	}

	@Test
	public void saveWorksheetToLibraryAndLoadItBack() {
		FracActivity frac = licensedCalculator();
		String worksheet = frac.getExpression();
		LibraryDetailsActivity details = saveWorksheet(frac, "Mine");
		// Polls until the details screen is finishing, which marks the end of the background save.
		AppRun.waitFor("save", details::isFinishing);
		// The provider returns the names in alphabetical order, so the new entry sits between the
		// two bundled ones.
		assertEquals(Arrays.asList("Fractions", "Mine", "Using_Ans"),
				LibScreens.column(ExpressionsContract.getExpressionsUri(), "name"));

		// The count is 3 because the saved worksheet now sits beside the two bundled ones.
		loadWorksheet(frac, "Fractions", 3);
		assertEquals("1/2+1 2/3\n3/4*2/9\n(5/6)/(1/3)", frac.getExpression());
		loadWorksheet(frac, "Mine", 3);
		// Loading the saved entry restores the exact worksheet text captured before saving.
		assertEquals(worksheet, frac.getExpression());
	}

	@Test
	public void nameConflictAsksBeforeOverwriting() {
		FracActivity frac = licensedCalculator();
		LibraryDetailsActivity details = saveWorksheet(frac, "Fractions");
		// Saving under an existing name raises a question dialog instead of finishing the screen.
		AppRun.waitFor("question", () -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(details.getString(StringResources.name_is_already_used_overwrite_text),
				shadowOf(ask).getMessage().toString());
		// Until the user answers, the existing Fractions row keeps its bundled expression.
		assertEquals("1/2+1 2/3\n3/4*2/9\n(5/6)/(1/3)",
				LibScreens.column(ExpressionsContract.getExpressionsUri(), "expression").get(0));

		// The positive button confirms the overwrite.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("overwrite", details::isFinishing);
		// There are still two names, so the Fractions row was replaced, not duplicated.
		assertEquals(Arrays.asList("Fractions", "Using_Ans"),
				LibScreens.column(ExpressionsContract.getExpressionsUri(), "name"));
		// The overwritten row now holds the saved worksheet, stored in a form that begins with "{"
		// rather than the plain lines of the bundled entry.
		assertTrue(LibScreens.column(ExpressionsContract.getExpressionsUri(), "expression").get(0).startsWith("{"));
	}

	private static void importFile(Activity list, String content) throws Exception {
		// Writing into the app's files directory gives a plain file that Uri.fromFile can point
		// the import at.
		File file = new File(list.getFilesDir(), "import.txt");
		try (FileWriter w = new FileWriter(file)) {
			w.write(content);
		}
		LibScreens.click(LibScreens.menu(list), list.getString(StringResources.import_library_menu));
		// The import menu starts an activity for a result; the test answers it with RESULT_OK and
		// the file URI, so no picker is shown.
		Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void importLibraryFromTextAndFromJson() throws Exception {
		FracActivity frac = AppRun.startCalculator();
		shadowOf(frac).clickMenuItem(us.evveno.android.frac.base.ViewIds.menuLibrary);
		LibraryListActivity list = LibScreens.follow(frac, LibraryListActivity.class);
		LibScreens.rows(list, 2);

		// Text format: a constant, a function with a braced body, and an expression named Pair
		// whose braced body holds two lines; each must land in its own table.
		importFile(list, "## mine\n# Planck constant\ndef h = 6.62607015*10^-34\ndef sq(a) {\n  a^2\n}\n"
				+ "# Two lines\nexp<e> \"Pair\" {\n  1/2\n  1/3\n}\n");
		// The list shows expressions only; Pair sorts between the bundled rows.
		assertEquals(Arrays.asList("Fractions", "Pair", "Using_Ans"), LibScreens.rows(list, 3));
		// Row 1 is Pair; its two indented body lines are stored joined by a newline, without
		// indentation.
		assertEquals("1/2\n1/3", LibScreens.column(ExpressionsContract.getExpressionsUri(), "expression").get(1));
		assertTrue(LibScreens.column(ConstantsContract.getConstantsUri(), "formula").contains("h=6.62607015*10^-34"));
		assertTrue(LibScreens.column(FunctionsContract.getFunctionsUri(), "formula").contains("sq(a)"));

		// JSON format: the constant's name and subscript combine into the formula "k[B]=...", and
		// the function's name and params combine into "dbl(t)".
		importFile(list, "{\"constants\":[{\"name\":\"k\",\"subscript\":\"B\",\"expression\":\"1.380649*10^-23\"}],"
				+ "\"functions\":[{\"name\":\"dbl\",\"params\":\"t\",\"expression\":\"2*t\"}],"
				+ "\"expressions\":[{\"name\":\"One\",\"expression\":\"1\",\"type\":\"e\"}]}");
		assertEquals(Arrays.asList("Fractions", "One", "Pair", "Using_Ans"), LibScreens.rows(list, 4));
		assertTrue(LibScreens.column(ConstantsContract.getConstantsUri(), "formula").contains("k[B]=1.380649*10^-23"));
		assertTrue(LibScreens.column(FunctionsContract.getFunctionsUri(), "formula").contains("dbl(t)"));

		// A malformed file ends the import with a message and closes the progress dialog.
		importFile(list, "exp<e \"Broken\" {\n  1\n}\n");
		// Polls until the latest toast begins with "Failed".
		AppRun.waitFor("failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed"));
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareLibraryAsText() throws Exception {
		FracActivity frac = AppRun.startCalculator();
		shadowOf(frac).clickMenuItem(us.evveno.android.frac.base.ViewIds.menuLibrary);
		LibraryListActivity list = LibScreens.follow(frac, LibraryListActivity.class);
		LibScreens.rows(list, 2);
		// Snapshot of the whole library as exported text, taken before sharing.
		String before = LibraryExporter.export(list);

		((com.android.internal.view.menu.MenuItemImpl) LibScreens.menu(list).findItem(ViewIds.menuSave)).invoke();
		// The share intent is read back from the chooser model tied to this history file name.
		Intent share = ActivityChooserModel.get(list, "share_history_library.xml").getIntent();
		String text = share.getStringExtra(Intent.EXTRA_TEXT);

		// The shared text is a library file: read into an empty library it gives the same entries.
		for (Uri uri : new Uri[] {ConstantsContract.getConstantsUri(), FunctionsContract.getFunctionsUri(),
				ExpressionsContract.getExpressionsUri()}) {
			// Clears all three tables so the shared text is read into an empty library.
			list.getContentResolver().delete(uri, null, null);
		}
		// Calls importEntries directly on the shared text, bypassing the file picker.
		new LibraryImporter(list, null).importEntries(list, new BufferedReader(new StringReader(text)));
		// Equal exports show that the text carries every constant, function and expression back
		// unchanged.
		assertEquals(before, LibraryExporter.export(list));
	}
}
