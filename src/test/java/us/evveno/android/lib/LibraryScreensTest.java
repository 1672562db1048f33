/*
 * Robolectric tests that open the library screens from the calculator and check the rows each list
 * shows. They also evaluate a calculator line that uses a library constant and function. Each test
 * resets library state through LibScreens before and after it runs, so entries loaded by one test
 * do not reach the next.
 */
package us.evveno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.evveno.android.frac.FracActivity;
import us.evveno.android.server.AppRun;
import us.evveno.android.math.ExpressionBuilder;
import us.evveno.android.math.MathItem;
import us.evveno.android.math.MathItemList;
import us.evveno.android.math.MathView;
import us.evveno.android.math.ParseHandle;
import us.evveno.android.frac.base.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

	/** Library state is per process; other tests in this JVM get a fresh one too. */
	@Before
	@After
	public void freshProcess() {
		// The method carries both annotations, so it runs once before and once after every test.
		LibScreens.freshProcess();
	}

	@Test
	public void browseConstantsFunctionsAndExpressions() {
		FracActivity frac = AppRun.startCalculator();
		shadowOf(frac).clickMenuItem(ViewIds.menuLibrary);
		LibraryListActivity expressions = LibScreens.follow(frac, LibraryListActivity.class);
		// The expressions list opened from the calculator menu shows the two bundled worksheets,
		// in this order.
		assertEquals(Arrays.asList("Fractions", "Using_Ans"), LibScreens.rows(expressions, 2));
		// The drawer's entries (DrawerItemClickListener) open groups 0 and 1 the same way.
		assertEquals(Arrays.asList("N[A]=6.02214076*10^23", "c[0]=299792458", "g[n]=9.80665"),
				LibScreens.rows(LibScreens.openGroup(frac, 0), 3));
		assertEquals(Arrays.asList("circ(r)", "hyp(a,b)", "pchg(a,b)"),
				LibScreens.rows(LibScreens.openGroup(frac, 1), 3));
	}

	@Test
	public void leavingTheLibraryList() {
		FracActivity frac = AppRun.startCalculator();
		// The extra "group" set to 1 opens the functions list directly, bypassing the menu; its
		// rows match what openGroup(frac, 1) gives in the first test.
		Intent intent = new Intent(frac, LibraryListActivity.class).putExtra("group", 1);
		ActivityController<LibraryListActivity> list = Robolectric.buildActivity(LibraryListActivity.class, intent).setup();
		assertEquals(Arrays.asList("circ(r)", "hyp(a,b)", "pchg(a,b)"), LibScreens.rows(list.get(), 3));
		// Takes the list through pause, stop and destroy in that order, so its teardown callbacks
		// run; the test passes when none of them throws.
		list.pause().stop().destroy();
	}

	@Test
	public void libraryConstantAndFunctionInACalculatorLine() {
		FracActivity frac = AppRun.startCalculator();
		// The user opens the library, which loads it, and goes back to the calculator.
		shadowOf(frac).clickMenuItem(ViewIds.menuLibrary);
		// Only the side effect of loading the library matters here; the returned rows are
		// discarded.
		LibScreens.rows(LibScreens.follow(frac, LibraryListActivity.class), 2);
		// The loader the calculator renders its lines with.
		ExpressionBuilder loader = ((MathView) frac.findViewById(ViewIds.mathView)).getMathLoader();
		MathItemList line = new MathItemList("hyp(3,4)*c[0]");
		ParseHandle handle = loader.newHandle();
		// evaluate runs once on the parsed input, then evaluateAt takes one step, which is enough
		// for this single line.
		loader.evaluate(line.getItems(), handle);
		loader.evaluateAt(line.getItems(), handle, 1);
		MathItem item = line.getItems().get(0);
		assertEquals(null, item.getError());
		// Worked check: hyp(3,4) gives 5, and 5 * 299792458 = 1498962290.
		assertEquals("1498962290", LibScreens.answer(item.getRenderedText()));
	}
}
