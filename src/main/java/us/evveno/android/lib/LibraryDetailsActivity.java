/*
 * Shows a single library entry in an editor fragment below a toolbar whose Up icon is a clear
 * mark. On first creation it builds a BaseEditorFragment from the intent's group and id extras,
 * copies every extra into its arguments and adds it under the tag "details". On recreation the
 * platform restores the fragments, and when one tagged "test" is present the "details" fragment is
 * removed.
 */
package us.evveno.android.lib;

import android.os.Bundle;
import android.widget.Toolbar;

import us.evveno.android.common.IconResources;
import us.evveno.android.common.LayoutResources;
import us.evveno.android.common.ViewIds;

public class LibraryDetailsActivity extends BaseLibraryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.library_details);
		Toolbar toolbar = (Toolbar) findViewById(ViewIds.app_toolbar);
		setActionBar(toolbar);
		
		// Set the Up button icon in the action bar.
	    android.app.ActionBar actionBar = getActionBar();
		if (actionBar != null) {
	        actionBar.setHomeAsUpIndicator(IconResources.abc_ic_clear_mtrl_alpha);
	    }
	    
		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			BaseEditorFragment frag = BaseEditorFragment.newInstance(args.getInt("group"), args.getLong("id"));
			frag.getArguments().putAll(args);

			android.app.FragmentManager fm = getFragmentManager();
			android.app.FragmentTransaction ft = fm.beginTransaction();

			ft.replace(ViewIds.details, frag, "details");
			ft.setTransition(0);
			ft.commit();
		} else {
			android.app.FragmentManager fm = getFragmentManager();
			FunctionEditorFragment fo = (FunctionEditorFragment) fm.findFragmentByTag("test");
			if (fo != null) {
				android.app.FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fm.findFragmentByTag("details"));
				ft.commit();
			}
		}
	}

}
