/*
 * Keeps a list of text entries in step with one text field. Key hooks move a cursor index across
 * the EntryList, add blank entries or remove old ones, and each move ends in replaceAt. replaceAt
 * loads the current entry's text and caret index into the field through the subclass's
 * insertWithCursor, and refresh follows. The limit caps how many entries are kept; when the oldest
 * entries at index 0 are dropped, the cursor is shifted so it stays on the same entry.
 */
package us.evveno.android.edit;

import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.widget.TextView;

import org.json.JSONException;

import us.evveno.android.kbd.EditableListener;

public abstract class EditController implements EditableListener {
	/**
	 * Maximum number of entries; a limit of 1 makes onDelete and handleForwardDelete change
	 * nothing.
	 */
	protected int limit = 15;
	protected boolean limitEnabled;
	protected EntryList<? extends Snippet> entries;
	protected boolean suppressed;
	
	public EditController(EntryList<?> entries) {
		this.entries = entries;
	}
	
	public abstract void insertWithCursor(String equation, int newCursor);
	
	public void beforeTextChange(CharSequence s, int start, int count, int after) {
	}
	
	public void onTextChange(CharSequence s, int start, int before, int count) {
	}

	public boolean handleEquals(Editable editText) {
		return false;
	}

	@Override
	public boolean onDelete(final Editable editText) {
		final int length = editText.length();
		final int cursorPos = Selection.getSelectionEnd(editText);
		final int index = entries.getCursor();
		final int count = entries.size();

		// The key is consumed with no change when the field is empty, when the limit is 1, or when
		// the limit is not enforced and the list is already at the limit; every path below also
		// returns true.
		if (length == 0 || limit == 1 || (!limitEnabled && limit <= count)) {
			return true;
		}

		// With the caret at the start, a blank entry is put before the current one and the cursor
		// moves onto it. At index 0 this only happens while under the limit; elsewhere only if the
		// previous entry has text.
		if (cursorPos == 0) {
			if (index == 0 && count < limit || index > 0 && entries.getAt(index - 1).getText().length() > 0) {
				entries.insertAt(index, "");
				replaceAt(index, null);
			}
		}
		else {
			// With the caret elsewhere, the cursor moves to the next entry. A blank is appended
			// when on the last entry, or inserted after the cursor when the next entry has text,
			// so an existing blank next entry is reused.
			if (index >= count - 1) {
				entries.insertAt(count, "");
				replaceAt(count, null);
			}
			else {
				if (entries.getAt(index + 1).getText().length() > 0) {
					entries.insertAt(index + 1, "");
					replaceAt(index + 1, null);
				}
				else {
					replaceAt(index + 1, null);
				}
			}
		}
		
		// Example: with limit 15 and 15 entries before the insert there are now 16, so the oldest
		// is dropped and deleteAt shifts the cursor down by one.
		if (entries.size() > limit) {
			deleteAt(0);
		}

		refresh();
		return true;
	}

	public boolean handleForwardDelete(Editable editText) {
		final int length = editText.length();
		final int index = entries.getCursor();
		final int count = entries.size();
	
		// Returns false, leaving the key to the default handling, when on the last entry with an
		// empty field.
		if (limit == 1 || (index == count - 1 && length == 0)) {
			return false;
		}
		
		if (index >= count - 1) {
			entries.insertAt(count, "");
			replaceAt(count, null);
		}
		else {
			replaceAt(index + 1, null);
		}

		refresh();
		return true;
	}
	
	@Override
	public boolean onInsert(Editable editText) {
		return false;
	}
	
	/**
	 * Removing an entry before the cursor shifts the cursor down so it stays on the same entry.
	 * Removing the current entry reloads the field, stepping back to the new last entry if the
	 * removed one was last. If the list becomes empty, the cursor ends at -1 and nothing is
	 * loaded.
	 */
	public void deleteAt(int which) {
		int index = entries.getCursor();
		entries.removeAt(which);

		if (which < index) {
			entries.setCursor(index - 1);
		}
		else if (which == index) {
			if (which >= entries.size()) {
				index--;
				entries.setCursor(index);
			}
			replaceAt(index, null);
		}
	}

	public void replaceAt(int index, String newText) {
		// An index one past the end gets a blank entry, so the cursor always lands on an entry.
		// Callers that already appended have raised the size, so no second blank is added.
		if (index == entries.size()) {
			entries.insertAt(index, "");
		}
		// update cursor state
		entries.setCursor(index);
		Snippet snippet = entries.getCurrent();
		if (snippet != null) {
			insertWithCursor(snippet.getText(), snippet.getIndex());
		}
	}

	/**
	 * Clears the current entry. If the current entry is already clear, it is deleted.
	 */
	public void deleteCurrent() {
		int index = entries.getCursor();
		if (index < 0 || index >= entries.size()) {
			return;
		}
		if (entries.getAt(index).getText().length() == 0) {
			if (entries.size() > 1) {
				deleteAt(index);
			}
		}
		else {
			// A non-empty current entry leads to a blank parsed entry and an empty field, with -1
			// passed as the caret.
			entries.appendParsed("", true);
			insertWithCursor("", -1);
		}
		refresh();
	}

	/**
	 * Clears all entries.
	 */
	public void applyOption(boolean forced) {
		entries.clearAll(forced);
		// In the base list, clearAll leaves one blank entry, so index 0 exists here.
		replaceAt(0, null);
		refresh();
	}

	public abstract void refresh();
	
	public void insertText(String equation) {
		// setText makes one entry per line and puts the cursor on the last one, which replaceAt
		// then shows.
		entries.setText(equation);
		replaceAt(entries.getCursor(), null);
		refresh();
	}
	
	public void loadState(String state) {
		try {
			entries.loadJson(state);
			replaceAt(entries.getCursor(), null);
			refresh();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setLimit(int limit) {
		this.limit = limit;
		enforceLimit();
	}

	public void setLimitEnabled(boolean limitEnabled) {
		this.limitEnabled = limitEnabled;
		enforceLimit();
	}

	public void enforceLimit() {
		// Trims only while the limit is enforced. Example: limit 15 with 18 entries removes index
		// 0 three times, oldest first.
		if (limitEnabled && limit < entries.size()) {
			int overflow = entries.size() - limit;
			for (int i = 0; i < overflow; i++) {
				deleteAt(0);
			}
		}
	}

	public void onSelectionChanged(final int start, final int end) {
	}

	protected void selectRange(TextView editText, int start, int end) {
		// only the low 12 bits of each position are used
		start = Math.min(start & 0xfff, editText.length());
		end = Math.min(end & 0xfff, editText.length());
		Editable text = editText.getEditableText();
		Selection.setSelection(text, start, end);
		editText.bringPointIntoView(start);
		editText.bringPointIntoView(end);
	}

	public CharSequence filterInput(CharSequence source, int start,
			int end, Spanned dest, int dstart, int dend) {
		// Returning null keeps the input unchanged, as InputFilter expects.
		return null;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}
}
