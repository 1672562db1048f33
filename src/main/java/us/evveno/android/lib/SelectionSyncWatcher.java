/*
 * Places the cursor in the argument field that holds a selected range of the combined input. Each
 * argPositions entry marks where its field ends, so the field starts at that position minus its
 * length. With end 10 and length 4, the field starts at 6, and a selection ending at 8 puts the
 * caret at 2.
 */
package us.evveno.android.lib;

import android.text.Selection;
import android.widget.EditText;

class SelectionSyncWatcher extends SelectionBase {
	final FunctionEditorFragment host;

	SelectionSyncWatcher(final FunctionEditorFragment host) {
		super(host);
		this.host = host;
	}

	@Override
	public void selectRange(final String input, final int start, final int end) {
		int start1 = start & 0xfff;
		int end1 = end & 0xfff;

		for (int i = 0; i < host.argPositions.size(); i++) {
			int pos = host.argPositions.get(i);

			// Fields ending before the selection end are skipped, and only the first remaining
			// field is used.
			if (pos < end1) {
				continue;
			}

			EditText field = host.argFields.get(i);
			int size = field.length();
			int offset = pos - size;

			int relStart = Math.max(start1 - offset, 0);
			int relEnd = Math.max(Math.min(end1 - offset, size), 0);

			if (!field.hasFocus()) {
				field.requestFocus();
			}

			Selection.setSelection(field.getEditableText(), relEnd, relEnd);
			field.bringPointIntoView(relStart);
			field.bringPointIntoView(relEnd);

			break;
		}
	}
}
