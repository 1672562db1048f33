package us.evveno.android.lib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.server.AppRun;
import us.evveno.android.util.Environment;

/**
 * Reaches the library screens as the app does: StartActivity first (it initialises Environment
 * and sets the start flag), then the activities each screen starts.
 */
final class LibScreens {
	private LibScreens() {
	}

	/** Process state a fresh process starts with; each Robolectric test has a fresh database. */
	static void freshProcess() {
		Environment.sessionManager = null;
		LibraryLoader.libraryLoaded = false;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the activity that from started last, checking its class. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertTrue(next.getComponent().getClassName(), type.getName().equals(next.getComponent().getClassName()));
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Opens a library group as the drawer entries do (DrawerItemClickListener positions 2 to 4). */
	static LibraryListActivity openGroup(Activity from, int group) {
		Intent intent = new Intent(from, LibraryListActivity.class);
		intent.putExtra("group", group);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(LibraryListActivity.class, intent).setup().get();
	}

	/** The text1 of each data row of a library list, once its loader has delivered. */
	static List<String> rows(Activity activity, int expected) {
		ListView list = activity.findViewById(android.R.id.list);
		try {
			AppRun.waitFor("list rows", () -> dataRows(list).size() == expected);
		} catch (AssertionError e) {
			throw new AssertionError("list rows: " + dataRows(list), e);
		}
		return dataRows(list);
	}

	static List<String> dataRows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		if (a == null) {
			return out;
		}
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			View row = a.getView(i, null, list);
			out.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		}
		return out;
	}

	/** The options menu of activity as the framework builds it (the fragments' items included). */
	static Menu menu(Activity activity) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Clicks the visible item titled title (sub-menus searched too). */
	static void click(Menu menu, CharSequence title) {
		MenuItem item = find(menu, title.toString());
		assertNotNull("no menu item " + title, item);
		assertTrue(title + " hidden", item.isVisible());
		((MenuItemImpl) item).invoke();
	}

	static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle() != null && title.equals(item.getTitle().toString())) {
				return item;
			}
			if (item.hasSubMenu()) {
				MenuItem sub = find(item.getSubMenu(), title);
				if (sub != null) {
					return sub;
				}
			}
		}
		return null;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the data row whose text1 is label, as a tap on the list does. */
	static void tapRow(Activity activity, String label) {
		ListView list = activity.findViewById(android.R.id.list);
		int index = dataRows(list).indexOf(label);
		assertTrue("no row " + label + " in " + dataRows(list), index >= 0);
		int pos = index + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	/** Column column of every row of the table at uri, in the provider's order. */
	static List<String> column(Uri uri, String column) {
		ContentResolver resolver = app().getContentResolver();
		List<String> out = new ArrayList<>();
		try (Cursor c = resolver.query(uri, new String[] {column}, null, null, null)) {
			while (c.moveToNext()) {
				out.add(c.getString(0));
			}
		}
		return out;
	}

	/** The answer a rendered line shows: the copy text of its last answer node. */
	static String answer(String rendered) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("copy='([^']*)'").matcher(String.valueOf(rendered));
		String last = null;
		while (m.find()) {
			last = m.group(1);
		}
		return last;
	}
}
