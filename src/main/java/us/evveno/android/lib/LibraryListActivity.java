/*
 * Shows the library list in a fragment below a toolbar and offers export from the menu. A fresh
 * start creates a LibraryListFragment and adds it to the titles container. Its arguments are a
 * copy of the intent extras, or an empty Bundle when there are none. After recreation, the
 * fragment restored by the platform is looked up instead.
 */
package us.evveno.android.lib;

import android.os.Bundle;
import android.widget.Toolbar;
import android.view.Menu;

import us.evveno.android.common.LayoutResources;
import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.util.Environment;

public class LibraryListActivity extends BaseLibraryActivity {
	LibraryListFragment listFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.library_list);
		
		setTitle(StringResources.library_name);

		Toolbar toolbar = (Toolbar) findViewById(ViewIds.app_toolbar);
		setActionBar(toolbar);

		android.app.FragmentManager fragmentManager = getFragmentManager();

		if (savedInstanceState == null) {

			listFragment = new LibraryListFragment();

			// Set the initial arguments from the starting point
			android.os.Bundle args = getIntent().getExtras();
			// A new Bundle keeps the fragment's arguments apart from the intent's extras.
			android.os.Bundle lf = args != null ? new android.os.Bundle(args) : new android.os.Bundle();
			listFragment.setArguments(lf);

			android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(ViewIds.titles, listFragment);
			fragmentTransaction.commit();
		} else {
			listFragment = (LibraryListFragment) fragmentManager
					.findFragmentById(ViewIds.titles);
		}

		// As in LibraryPagerActivity: the first use of the library imports the defaults.
		Environment.startSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// check if we need to enable export functionality
		if (!listFragment.openMode && !listFragment.saveMode) {
			setupSaveMenu(menu);
		}
		
		return true;
	}
}
