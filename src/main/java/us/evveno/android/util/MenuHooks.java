/*
 * Provides no-op menu hooks; subclasses override them to add, prepare or handle items, and the
 * default handler reports nothing handled.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.view.Menu;

public class MenuHooks {

	public void onCreateMenu(Menu menu, Activity activity) { }

	public void onPrepareMenu(Menu menu, Activity activity) { }

	public boolean handleMenuItem(Activity activity, int id) {
		return false;
	}

}
