package us.evveno.android.lib;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import us.evveno.android.common.R;

/**
 * Opens a test editor for the function as typed, without saving it first.
 */
final class TestFunctionClickListener implements MenuItem.OnMenuItemClickListener {

	final LibraryFunctionFragment function;

	TestFunctionClickListener(LibraryFunctionFragment function) {
		this.function = function;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Nothing opens unless both the name and the parameters validate.
		boolean valid = function.nameValidator.validate() && function.paramsValidator.validate();
		if (valid) {
	        android.support.v4.app.w fm = function.k();
	        android.support.v4.app.ac ft = fm.a();
	        ft.b(fm.a("details"));
	        FunctionEditorFragment dialog = (FunctionEditorFragment) fm.a("test");
	        if (dialog != null) {
	        	fm.c();
	        }
	        dialog = new FunctionEditorFragment();
	        Bundle args = new Bundle();
	        args.putString("name", function.nameField.getText().toString());
	        args.putString("params", function.paramsField.getText().toString());
	        args.putString("expression", function.mathItems.getExpression());
	        // Passes the height of the parameter row's parent along with the typed name,
	        // parameters and body.
	        args.putInt("argHeight", ((View) function.paramsField.getParent()).getHeight());
	        args.putInt("group", function.getGroup());
	        args.putLong("id", function.getItemId());
	        args.putBoolean("dualPane", function.dualPane);
	        dialog.g(args);
	        // Test inputs are created once and shared by reference with the test editor. They are
	        // kept in instance state, so they persist between tests.
	        if (function.testValues == null) {
	        	function.testValues = new ContentValues();
	        }
	        dialog.testValues = function.testValues;
	        ft.a(R.id.details, dialog, "test");
	        ft.a("test");
	        ft.a();
		}
		return true;
	}

}
