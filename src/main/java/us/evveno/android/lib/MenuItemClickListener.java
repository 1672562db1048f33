package us.evveno.android.lib;

import android.view.MenuItem;

final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	final FunctionEditorFragment host;

	MenuItemClickListener(final FunctionEditorFragment host) {
		this.host = host;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Edit goes back to the function editor; the click counts as handled when the back stack pops.
		return host.getFragmentManager().popBackStackImmediate();
	}

}
