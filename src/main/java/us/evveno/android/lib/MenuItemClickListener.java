package us.evveno.android.lib;

import android.view.MenuItem;

final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	final FunctionEditorFragment host;

	MenuItemClickListener(final FunctionEditorFragment host) {
		this.host = host;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The click counts as handled exactly when the host's action handler returns true.
		return host.getActionHandler().invoke();
	}

}
