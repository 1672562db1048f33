package us.evveno.android.lib;

import android.content.Context;
import android.os.Bundle;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import us.evveno.android.common.StringResources;

/**
 * One page per entry of groups. Pages take their arguments from args plus their own "group".
 * The framework has no pager: the activity shows the page it selects in its pager container
 * through showPage, which also calls setPrimaryItem.
 */
public class LibraryPagerAdapter {

	private final FragmentManager fragmentManager;

	private int[] groups;
	private Context context;
    private Bundle args;
    public LibraryPagerAdapter(FragmentManager fragmentManager, Context context) {
		this.fragmentManager = fragmentManager;
		this.context = context;
		this.groups = new int[] {
				0,
				1,
				2
		};
	}

	public Fragment getItem(int i) {
		Fragment fragment = new LibraryListFragment();
		Bundle args = new Bundle();
		// Shared args are copied into a fresh Bundle for each page, so one page's "group" never
		// reaches another.
		if (this.args != null) {
			args.putAll(this.args);
		}
		args.putInt("group", groups[i]);
		fragment.setArguments(args);
		return fragment;
	}

	public CharSequence getPageTitle(int position) {
		CharSequence seq = null;
		switch (groups[position]) {
		case 0:
			seq = context.getString(StringResources.constants_title);
			break;
		case 1:
			seq = context.getString(StringResources.functions_title);
			break;
		case 2:
			seq = context.getString(StringResources.expressions_title);
			break;
		default:
			seq = null;
		}
		return seq;
	}

	public int getCount() {
		return groups.length;
	}

	private LibraryListFragment currentFragment;

    /**
     * Records the given fragment as current and re-applies its checked row. refreshChecked acts
     * only in dual pane.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (LibraryListFragment) object;
        currentFragment.refreshChecked();
    }

    /**
     * Puts page position into container (the one shown before is replaced) and makes it current.
     * A page kept by the fragment manager under the same tag is reused.
     */
    public void showPage(ViewGroup container, int position) {
        String tag = "page" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
        }
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().replace(container.getId(), fragment, tag).commitNow();
        }
        setPrimaryItem(container, position, fragment);
    }

    public void setGroups(int[] groups) {
        this.groups = groups;
    }

	public void setArgs(Bundle args) {
	    this.args = args;
    }

    public LibraryListFragment getCurrentFragment() {
        return currentFragment;
	}

}
