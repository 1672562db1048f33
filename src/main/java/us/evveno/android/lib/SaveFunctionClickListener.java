/*
 * Handles Save in the function editor. The name and parameters must validate, and the name must
 * not be a built-in token. Only then does a query for other functions with the same name start,
 * with the built values as its token. Any failure shows a not-saved toast instead.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.view.MenuItem;
import android.widget.Toast;

import us.evveno.android.common.R;
import us.evveno.display.TokenTable;

final class SaveFunctionClickListener implements MenuItem.OnMenuItemClickListener {

	final LibraryFunctionFragment function;

	SaveFunctionClickListener(LibraryFunctionFragment function) {
		this.function = function;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// With &&, parameter validation is skipped when the name fails, so only the name's error
		// is raised.
		boolean valid = function.nameValidator.validate() && function.paramsValidator.validate();
		String name = function.nameField.getText().toString();
		if (valid) {
			// Built-in names cannot be redefined
			if (TokenTable.defaultTable.containsKey(name) && name.equals(TokenTable.defaultTable.get(name).getText())) {
	        	// A name is rejected only when the table holds it and the token text equals the
	        	// name exactly.
	        	function.nameField.setError(function.getString(R.string.name_is_not_unique_text));
	        	function.nameField.requestFocus();
				valid = false;
			}
		}
		if (valid) {
			ContentValues values = function.buildValues();
            String where;
            String[] args;
    		if (!function.existing) {
                where = "name = ?";
                args = new String[]{name};
    		} else {
                where = "name = ? and _id != ?";
                args = new String[]{name, Long.toString(function.itemId)};
    		}
            function.queryHandler.startQuery(1, values, function.getContentUri(), LibraryFunctionFragment.PROJECTION, where, args, null);
		} else {
			Toast.makeText(function.getActivity(), R.string.not_saved_text, Toast.LENGTH_LONG).show();
		}
		return true;
	}

}
