/*
 * Builds menu listeners that open the library pager on the expressions group. The save listener
 * passes the entries' JSON as "history". The open listener starts the pager for a result with
 * request code 124 and, when a type is given, filters the list by TYPE.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import org.json.JSONException;

import us.evveno.android.edit.EditController;
import us.evveno.android.edit.EntryList;

public class LibraryMenuActions {

	public static MenuItem.OnMenuItemClickListener createSaveListener(final Activity activity, final EntryList<?> entries, final String type) {
		return new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(activity, LibraryPagerActivity.class);
				i.putExtra("group", 2);
				i.putExtra("action", "save");
				if (type != null) {
					i.putExtra("type", type);
				}
				try {
					i.putExtra("history", entries.saveJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				activity.startActivity(i);
				return true;
			}
		};
	}

	public static MenuItem.OnMenuItemClickListener createOpenListener(final Activity activity, final EditController controller, final String type) {
		return new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(activity, LibraryPagerActivity.class);
				intent.putExtra("group", 2);
				intent.putExtra("action", "open");
				if (type != null) {
					intent.putExtra("type", type);
					// The list fragment ANDs this clause onto its status filter, binding the type
					// to the placeholder.
					intent.putExtra("where", "TYPE=?");
					intent.putExtra("whereArgs", new String[] {type});
				}
				activity.startActivityForResult(intent, 124);
				return true;
			}
		};
	}

}
