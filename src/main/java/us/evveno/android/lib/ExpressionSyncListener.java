package us.evveno.android.lib;

import android.text.Editable;
import android.widget.EditText;

import us.evveno.android.math.MathEditWatcher;
import us.evveno.android.math.MathItemList;

/**
 * Keeps an editor's items, its expression field and its preview in step (the calculator's
 * editing rules). While sync is off (until the editor has loaded its entry), typed text is not
 * taken into the items.
 */
class ExpressionSyncListener extends MathEditWatcher {

	private final BaseEditorFragment fragment;
	private boolean syncEnabled = true;

	ExpressionSyncListener(BaseEditorFragment fragment, MathItemList items, EditText field) {
		super(items, field, fragment.mathView);
		this.fragment = fragment;
	}

	void setSyncEnabled(boolean enabled) {
		syncEnabled = enabled;
	}

	@Override
	public void insertWithCursor(String text, int pos) {
		super.insertWithCursor(text, pos);
		fragment.currentText = text;
	}

	@Override
	public void refresh() {
		if (fragment.mathView != null) {
			super.refresh();
		}
	}

	/**
	 * Loads text (lines) as the items, shows the last line in the field and turns sync on.
	 */
	void loadText(String text) {
		syncEnabled = true;
		insertText(text);
	}

	/**
	 * Clears all items (restorable: a tap brings them back).
	 */
	void reset(boolean restorable) {
		applyOption(restorable);
	}

	/**
	 * Typed text reaches the items only while sync is on.
	 */
	@Override
	public boolean handleEquals(Editable editable) {
		return !syncEnabled || super.handleEquals(editable);
	}
}
