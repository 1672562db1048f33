/*
 * Listens to the function's name and parameter fields. After each edit it pushes a changed
 * expression text into the item list, then always redraws, so a name or parameter edit alone still
 * reaches the header line.
 */
package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;

final class FunctionTextWatcher implements TextWatcher {

	final LibraryFunctionFragment function;

	FunctionTextWatcher(LibraryFunctionFragment function) {
		this.function = function;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
        String str = function.expressionField.getText().toString();
        if (!function.currentText.equals(str) && function.mathItems != null) {
        	function.mathItems.appendParsed(str, false);
        	function.currentText = str;
        }
        function.refresh(function.mathItems, function.mathView);
	}

}
