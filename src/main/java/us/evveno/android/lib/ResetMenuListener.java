package us.evveno.android.lib;

import android.view.MenuItem;

/**
 * Reset menu action of the function test: clears the argument values.
 */
final class ResetMenuListener implements MenuItem.OnMenuItemClickListener {

	final FunctionEditorFragment host;

	ResetMenuListener(FunctionEditorFragment host) {
		this.host = host;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		host.clearFields();
		if (host.testValues != null) {
			host.testValues.clear();
		}
		host.updateExpression();
		return true;
	}
}
