package us.evveno.android.lib;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import us.evveno.android.common.IconResources;
import us.evveno.android.common.LayoutResources;
import us.evveno.android.common.ViewIds;

public class LibraryDetailsActivity extends BaseLibraryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.library_details);
		Toolbar toolbar = (Toolbar) findViewById(ViewIds.app_toolbar);
		a(toolbar);
		
		// Set the Up button icon in the action bar.
	    android.support.v7.a.a_2 actionBar = g();
		if (actionBar != null) {
	        actionBar.b(IconResources.abc_ic_clear_mtrl_alpha);
	    }
	    
		// A fresh start adds the editor fragment. After recreation the fragment manager restores
		// it, so adding it again would duplicate it.
		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			// Every intent extra is merged into the fragment's bundle, not only group and id.
			BaseEditorFragment frag = BaseEditorFragment.newInstance(args.getInt("group"), args.getLong("id"));
			frag.g().putAll(args);

			android.support.v4.app.w fm = f();
			android.support.v4.app.ac ft = fm.a();

			// The tag "details" is also how onErrorClick in BaseLibraryActivity finds this
			// fragment.
			ft.b(ViewIds.details, frag, "details");
			ft.a(0);
			ft.a();
		} else {
			android.support.v4.app.w fm = f();
			FunctionEditorFragment fo = (FunctionEditorFragment) fm.a("test");
			if (fo != null) {
				android.support.v4.app.ac ft = fm.a();
				ft.b(fm.a("details"));
				ft.a();
			}
		}
	}

}
