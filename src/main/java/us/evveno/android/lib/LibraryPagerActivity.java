/*
 * Shows the library as pages of groups, with a tab strip, an add button and an optional banner.
 * With an 'action' extra, only the requested group is shown as one page and the save menu is left
 * out. Without one, groups 0 and 1 are paged, and the 'group' extra chooses which opens first. All
 * extras are copied into the arguments given to the pager adapter. Tabs and the add button share
 * one click handler, which tells them apart by tag and parent.
 */
package us.evveno.android.lib;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toolbar;
import android.view.ViewGroup;
import android.view.Menu;
import android.view.View;

import us.evveno.android.ads.core.AdLifecycle;
import us.evveno.android.ads.core.AdManager;
import us.evveno.android.common.LayoutIds;
import us.evveno.android.common.StringResources;
import us.evveno.android.common.ViewIds;
import us.evveno.android.util.Environment;

public class LibraryPagerActivity extends BaseLibraryActivity implements View.OnClickListener {
	private ViewGroup tabLayout;
	private ViewGroup libraryPager;
	private AdLifecycle localLibrary;
	private LibraryPagerAdapter pagerAdapter;
	private boolean fromAction;
	private View addButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.library_pager);
		setTitle(StringResources.library_name);
		setActionBar((Toolbar) findViewById(ViewIds.app_toolbar));

		Intent intent = getIntent();
		// A plain launch carries no extras; it is read as an empty bundle.
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		// Defaults to group 0 when the extra is absent.
		int defGrp = intent.getIntExtra("group", 0);
		String action = extras.getString("action");
		int[] groups;
		int initialGroup;

		if (action != null) {
			// There is only one page in this mode, so it starts at index 0 whatever group was
			// asked for.
			initialGroup = 0;
			fromAction = true;
			groups = new int[] { defGrp };
		} else {
			initialGroup = defGrp;
			groups = new int[] { 0, 1 };
		}

		pagerAdapter = new LibraryPagerAdapter(getFragmentManager(), this);
		pagerAdapter.setGroups(groups);
		Bundle args = new Bundle(extras);
		pagerAdapter.setArgs(args);

		libraryPager = (ViewGroup) findViewById(ViewIds.libraryPager);
		pagerAdapter.showPage(libraryPager, initialGroup);

		tabLayout = (ViewGroup) findViewById(ViewIds.tabLayout);

		if (tabLayout != null) {
			setupTabs();
		}

		addButton = findViewById(ViewIds.add);

		// 'open' hides the button, and 'save' shows it. Otherwise it is shown unless group is 2,
		// so no action with group 2 hides it while 'save' with group 2 shows it.
		if (!"open".equals(action) && ("save".equals(action) || defGrp != 2)) {
			addButton.setOnClickListener(this);
		} else {
			addButton.setVisibility(View.GONE);
		}

		// The banner may be absent, so every lifecycle forward checks for null.
		localLibrary = AdManager.initBanner(
				findViewById(ViewIds.libraryLayout), "local");

		if (localLibrary != null) {
			localLibrary.onCreate();
		}

		Environment.startSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (localLibrary != null) {
			localLibrary.onResume();
		}
	}

	@Override
	protected void onPause() {
		// The banner is paused before the superclass call, while onResume forwards after it.
		if (localLibrary != null) {
			localLibrary.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (localLibrary != null) {
			localLibrary.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		if (!fromAction) {
			setupSaveMenu(menu);
		}

		return true;
	}

	/**
	 * One button per page in the tab strip; a click shows that page.
	 */
	private void setupTabs() {
		tabLayout.removeAllViews();
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			Button tab = new Button(this, null, android.R.attr.borderlessButtonStyle);
			tab.setText(pagerAdapter.getPageTitle(i));
			tab.setTag(Integer.valueOf(i));
			tab.setOnClickListener(this);
			// Zero width with weight 1 gives every tab an equal share of the strip.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		// Tabs carry their page index as an Integer tag; the parent check keeps other tagged views
		// from being taken for tabs.
		if (v.getTag() instanceof Integer && v.getParent() == tabLayout) {
			pagerAdapter.showPage(libraryPager, (Integer) v.getTag());
			return;
		}
		if (v == addButton) {
			LibraryListFragment fragment = pagerAdapter.getCurrentFragment();
			// Nothing happens when no page fragment is current.
			if (fragment != null) {
				fragment.handleItemSelected(-1, -1);
			}
		}
	}
}
