/*
 * Handles Save in the expression editor. After the name validates, it starts an asynchronous query
 * for other entries with that name, carrying the built values as the token. An invalid name only
 * shows a not-saved toast.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.view.MenuItem;
import android.widget.Toast;

import us.evveno.android.common.R;

final class SaveExpressionClickListener implements MenuItem.OnMenuItemClickListener {

	final LibraryExpressionFragment expression;

	SaveExpressionClickListener(LibraryExpressionFragment expression) {
		this.expression = expression;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		String name = expression.nameField.getText().toString();
		boolean valid = expression.nameValidator.validate();

		if (valid) {
			ContentValues values = expression.buildValues();
            String where;
            String[] args;
    		// An existing entry excludes its own row, so keeping its name (for example, entry 7
    		// still called g) finds no clash.
    		if (!expression.existing) {
                where = "name = ?";
                args = new String[]{name};
    		} else {
                where = "name = ? and _id != ?";
                args = new String[]{name, Long.toString(expression.itemId)};
    		}
            expression.queryHandler.startQuery(1, values, expression.getContentUri(), LibraryExpressionFragment.PROJECTION, where, args, null);
		} else {
			Toast.makeText(expression.getActivity(), R.string.not_saved_text, Toast.LENGTH_LONG).show();
		}

		return true;
	}

}
