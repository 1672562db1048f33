/*
 * Asks the function editor to update its expression after every edit; the other two callbacks do
 * nothing.
 */
package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeWatcher implements TextWatcher {
	final FunctionEditorFragment host;

	TextChangeWatcher(FunctionEditorFragment host) {
		this.host = host;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		host.updateExpression();
	}
}
