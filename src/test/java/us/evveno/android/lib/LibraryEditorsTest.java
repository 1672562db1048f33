/*
 * Tests the library editors screen by screen, starting from a launched calculator. Each test opens
 * a group's list, adds or opens an entry, edits its fields in the details screen, and saves, tests
 * or deletes it through the options menu. It then reads the provider's table to check what was
 * stored. Groups 0, 1 and 2 map to the constants, functions and expressions tables, and the
 * expected lists count on the seeded entries a fresh database holds: three, three and two.
 */
package us.evveno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.frac.FracActivity;
import us.evveno.android.server.AppRun;
import us.evveno.android.math.MathItem;
import us.evveno.android.math.MathItemList;
import us.evveno.android.util.Environment;

/**
 * Runs under Robolectric, so the activities, alert dialogs, toasts and the content provider all
 * work inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryEditorsTest {

	/** Library state is per process; other tests in this JVM get a fresh one too. */
	@Before
	@After
	public void freshProcess() {
		LibScreens.freshProcess();
	}

	private static LibraryDetailsActivity saveIn(LibraryDetailsActivity details) {
		// Saves through the menu item titled with the save button's string; a save that goes
		// through finishes the editor. The wait message includes the latest toast text at the
		// moment of the click.
		LibScreens.click(LibScreens.menu(details), details.getString(StringResources.save_button));
		AppRun.waitFor("save, toast " + ShadowToast.getTextOfLatestToast(), details::isFinishing);
		return details;
	}

	private static void deleteIn(LibraryDetailsActivity details) {
		LibScreens.click(LibScreens.menu(details), details.getString(StringResources.delete_button));
		// Delete asks for confirmation first; the positive button of the latest alert dialog
		// confirms it, and the editor then finishes.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("delete", details::isFinishing);
	}

	/** Opens the entry labelled label of a group, waiting until the editor shows its name. */
	private static LibraryDetailsActivity edit(FracActivity frac, int group, int count, String label, String name) {
		LibraryListActivity list = LibScreens.openGroup(frac, group);
		// count must equal the list's data rows, or rows() fails after waiting.
		LibScreens.rows(list, count);
		LibScreens.tapRow(list, label);
		LibraryDetailsActivity details = LibScreens.follow(list, LibraryDetailsActivity.class);
		// The editor fills its fields after opening, so the test waits until the name field shows
		// the entry's name before editing.
		AppRun.waitFor("entry " + label, () -> name.equals(LibScreens.text(details, ViewIds.libName)));
		return details;
	}

	private static LibraryDetailsActivity add(FracActivity frac, int group, int count) {
		LibraryListActivity list = LibScreens.openGroup(frac, group);
		LibScreens.rows(list, count);
		// The add button (LibraryPagerActivity.onClick) and the list's add row do this.
		list.listFragment.handleItemSelected(-1, -1);
		return LibScreens.follow(list, LibraryDetailsActivity.class);
	}

	@Test
	public void addEditAndDeleteConstant() {
		FracActivity frac = AppRun.startCalculator();
		// Group 0 starts with three constants.
		LibraryDetailsActivity details = add(frac, 0, 3);
		LibScreens.type(details, ViewIds.libName, "k");
		LibScreens.type(details, ViewIds.libSubscript, "1");
		LibScreens.type(details, ViewIds.libExpression, "3/4");
		saveIn(details);
		// The formula column is name[subscript]=expression: k, 1 and 3/4 give k[1]=3/4, listed
		// last in provider order.
		assertEquals(Arrays.asList("N[A]=6.02214076*10^23", "c[0]=299792458", "g[n]=9.80665", "k[1]=3/4"),
				LibScreens.column(ConstantsContract.getConstantsUri(), "formula"));

		// The list now has four rows, and its labels are the formulas.
		details = edit(frac, 0, 4, "k[1]=3/4", "k");
		LibScreens.type(details, ViewIds.libExpression, "5/4");
		saveIn(details);
		assertTrue(LibScreens.column(ConstantsContract.getConstantsUri(), "formula").contains("k[1]=5/4"));

		deleteIn(edit(frac, 0, 4, "k[1]=5/4", "k"));
		assertEquals(Arrays.asList("N[A]=6.02214076*10^23", "c[0]=299792458", "g[n]=9.80665"),
				LibScreens.column(ConstantsContract.getConstantsUri(), "formula"));
	}

	@Test
	public void addEditAndDeleteFunction() {
		FracActivity frac = AppRun.startCalculator();
		LibraryDetailsActivity details = add(frac, 1, 3);
		LibScreens.type(details, ViewIds.libName, "sqsum");
		LibScreens.type(details, ViewIds.libParameters, "a,b");
		LibScreens.type(details, ViewIds.libExpression, "a^2+b^2");
		saveIn(details);
		// A function's formula is name(params): sqsum and a,b give sqsum(a,b).
		assertEquals(Arrays.asList("circ(r)", "hyp(a,b)", "pchg(a,b)", "sqsum(a,b)"),
				LibScreens.column(FunctionsContract.getFunctionsUri(), "formula"));
		assertEquals("a^2+b^2", LibScreens.column(FunctionsContract.getFunctionsUri(), "expression").get(3));

		details = edit(frac, 1, 4, "sqsum(a,b)", "sqsum");
		LibScreens.type(details, ViewIds.libParameters, "a,b,c");
		LibScreens.type(details, ViewIds.libExpression, "a^2+b^2+c^2");
		saveIn(details);
		// Index 3 is still the edited function, so the save updated the row in place rather than
		// adding one.
		assertEquals("a^2+b^2+c^2", LibScreens.column(FunctionsContract.getFunctionsUri(), "expression").get(3));
		assertEquals("sqsum(a,b,c)", LibScreens.column(FunctionsContract.getFunctionsUri(), "formula").get(3));

		deleteIn(edit(frac, 1, 4, "sqsum(a,b,c)", "sqsum"));
		assertEquals(Arrays.asList("circ(r)", "hyp(a,b)", "pchg(a,b)"),
				LibScreens.column(FunctionsContract.getFunctionsUri(), "formula"));
	}

	@Test
	public void editAndDeleteExpression() {
		FracActivity frac = AppRun.startCalculator();
		// Group 2 has two seeded expressions, and its rows are labelled by name.
		LibraryDetailsActivity details = edit(frac, 2, 2, "Fractions", "Fractions");
		LibScreens.type(details, ViewIds.libName, "Halves");
		LibScreens.type(details, ViewIds.libDescription, "Two halves");
		saveIn(details);
		// The renamed entry keeps first place.
		assertEquals(Arrays.asList("Halves", "Using_Ans"), LibScreens.column(ExpressionsContract.getExpressionsUri(), "name"));
		assertEquals("Two halves", LibScreens.column(ExpressionsContract.getExpressionsUri(), "description").get(0));

		deleteIn(edit(frac, 2, 2, "Halves", "Halves"));
		assertEquals(Arrays.asList("Using_Ans"), LibScreens.column(ExpressionsContract.getExpressionsUri(), "name"));
	}

	@Test
	public void editedExpressionLineIsSaved() {
		FracActivity frac = AppRun.startCalculator();
		LibraryDetailsActivity details = edit(frac, 2, 2, "Fractions", "Fractions");
		// The editor shows only the first line of the stored expression.
		assertEquals("1/2+1 2/3", LibScreens.text(details, ViewIds.libExpression));
		LibScreens.type(details, ViewIds.libExpression, "1/2+1/3");
		saveIn(details);
		// Saving replaced only that first line and kept the other two lines of the stored text.
		assertEquals("1/2+1/3\n3/4*2/9\n(5/6)/(1/3)",
				LibScreens.column(ExpressionsContract.getExpressionsUri(), "expression").get(0));
	}

	private static String rendered(MathItemList items) {
		// Returns null while the list has no items yet; answer() then finds no match and also
		// returns null.
		return items.getItems().isEmpty() ? null : items.getItems().get(0).getRenderedText();
	}

	@Test
	public void testFunctionOnValues() {
		FracActivity frac = AppRun.startCalculator();
		LibraryDetailsActivity details = add(frac, 1, 3);
		LibScreens.type(details, ViewIds.libName, "tri");
		LibScreens.type(details, ViewIds.libParameters, "a,b,c");
		LibScreens.type(details, ViewIds.libExpression, "(a+b+c)/3");
		LibScreens.click(LibScreens.menu(details), details.getString(StringResources.test_button));
		AppRun.waitFor("test screen", () -> details.getFragmentManager().findFragmentByTag("test") != null);
		FunctionEditorFragment test = (FunctionEditorFragment) details.getFragmentManager().findFragmentByTag("test");
		// Three parameters give three argument fields.
		assertEquals(3, test.argFields.size());
		test.argFields.get(0).setText("1");
		test.argFields.get(1).setText("2");
		test.argFields.get(2).setText("1/2");
		// The call is rendered as typed first; its value replaces it once evaluated.
		AppRun.waitFor("result", () -> "tri(1,2,1/2)".equals(test.itemList.getText())
				&& test.itemList.getItems().get(0).getSimplifiedExpr() != null);
		// (1 + 2 + 1/2) / 3 = (7/2) / 3 = 7/6.
		assertEquals("7/6", LibScreens.answer(rendered(test.itemList)));
		// three argument rows leave the result view room on the screen
		assertTrue(test.getView().findViewById(ViewIds.mathView).getHeight() > 0);
	}
}
