/*
 * Opens a test run for the function being edited. It replaces the details pane with a new
 * FunctionEditorFragment tagged "test", handing it the current definition, the row height, group,
 * entry id and pane mode. It also shares the fragment's test values, so inputs carry over between
 * runs and survive recreation.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import us.evveno.android.common.R;

final class TestFunctionClickListener implements MenuItem.OnMenuItemClickListener {

	final LibraryFunctionFragment function;

	TestFunctionClickListener(LibraryFunctionFragment function) {
		this.function = function;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Only the name and parameters are checked; the body is passed on as it is.
		boolean valid = function.nameValidator.validate() && function.paramsValidator.validate();
		if (valid) {
	        android.app.FragmentManager fm = function.getFragmentManager();
	        android.app.FragmentTransaction ft = fm.beginTransaction();
	        ft.remove(fm.findFragmentByTag("details"));
	        FunctionEditorFragment dialog = (FunctionEditorFragment) fm.findFragmentByTag("test");
	        // A test that is already open is popped first, so only one sits on the back stack.
	        if (dialog != null) {
	        	fm.popBackStackImmediate();
	        }
	        dialog = new FunctionEditorFragment();
	        Bundle args = new Bundle();
	        args.putString("name", function.nameField.getText().toString());
	        args.putString("params", function.paramsField.getText().toString());
	        args.putString("expression", function.mathItems.getText());
	        args.putInt("argHeight", ((View) function.paramsField.getParent()).getHeight());
	        args.putInt("group", function.getGroup());
	        args.putLong("id", function.getEntryId());
	        args.putBoolean("dualPane", function.dualPane);
	        dialog.setArguments(args);
	        if (function.testValues == null) {
	        	function.testValues = new ContentValues();
	        }
	        // The same ContentValues object is handed over, so values entered in the test remain
	        // on the function fragment.
	        dialog.testValues = function.testValues;
	        ft.add(R.id.details, dialog, "test");
	        ft.addToBackStack("test");
	        ft.commit();
		}
		return true;
	}

}
