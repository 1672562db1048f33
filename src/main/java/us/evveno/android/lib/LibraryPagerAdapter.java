package us.evveno.android.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ab;
import android.view.ViewGroup;

import us.evveno.android.common.StringResources;

/**
 * One page per entry of groups. Pages take their arguments from args plus their own "group".
 */
public class LibraryPagerAdapter extends ab {

	private int[] groups;
	private Context context;
    private Bundle args;
    public LibraryPagerAdapter(FragmentManager fragmentManager, Context context) {
		super(fragmentManager);
		this.context = context;
		this.groups = new int[] {
				0,
				1,
				2
		};
	}

	@Override
	public Fragment a(int i) {
		Fragment fragment = new LibraryListFragment();
		Bundle args = new Bundle();
		// Shared args are copied into a fresh Bundle for each page, so one page's "group" never
		// reaches another.
		if (this.args != null) {
			args.putAll(this.args);
		}
		args.putInt("group", groups[i]);
		fragment.g(args);
		return fragment;
	}

	@Override
	public CharSequence c(int position) {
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
			seq = super.c(position);
		}
		return seq;
	}

	@Override
	public int b() {
		return groups.length;
	}

	private LibraryListFragment currentFragment;

    /**
     * Records the given fragment as current and re-applies its checked row. refreshChecked acts
     * only in dual pane.
     */
    @Override
    public void b(ViewGroup container, int position, Object object) {
        super.b(container, position, object);
        currentFragment = (LibraryListFragment) object;
        currentFragment.refreshChecked();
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
