/*
 * Turns keyboard events into edits of one Editable. The KeyboardView reports key codes, text and
 * swipes to this listener, which inserts, replaces or deletes text around the current selection
 * and caret. A few negative codes delete, toggle shift, close the keyboard or cycle layouts. Other
 * codes are inserted as characters, upper-cased while shifted. keyCodes lists the layouts that
 * swipes and code -2 cycle through, and keyIndex tracks the current one. An optional
 * EditableListener gets first say on code 10 and on deletes without a target string, and setText
 * can swap the Editable.
 */
package us.evveno.android.kbd;

import static java.lang.Math.max;
import static java.lang.Math.min;

import android.text.Editable;
import android.text.Selection;

import java.util.Locale;

/**
 * Handler for input events from {@link KeyboardView}.
 */
public class KeyboardInputHandler implements KeyboardActionListener {

    protected KeyboardView keyboardView;
    protected KeyboardLayout keyboard;
	protected Editable text;
	protected EditableListener filter;
	/**
	 * Position in keyCodes of the current layout, or -1 when the last selected code is not in the
	 * array.
	 */
	public int keyIndex = -1;
	protected int[] keyCodes;

	public KeyboardInputHandler(KeyboardView keyboardView,
			final Editable text, int[] keyCodes) {
		this.keyboardView = keyboardView;
		this.text = text;
		this.keyCodes = keyCodes;
		// From construction on, the view reports every key and swipe to this instance.
		keyboardView.setOnKeyboardActionListener(this);
	}

	public void selectKeyCode(int keyCode) {
		keyboardView.setKeyboard(keyCode);
		keyboardView.closing();
		keyboard = keyboardView.getKeyboard();

		if (keyCodes != null) {
			// Resetting to -1 first means a code missing from keyCodes leaves no stale index; when
			// a code appears more than once, the loop keeps the last match.
			keyIndex = -1;
			for (int i = 0; i < keyCodes.length; i++) {
				if (keyCodes[i] == keyCode) {
					keyIndex = i;
				}
			}
		}
	}

	@Override
	public void onKey(int primaryCode, String label) {

		// Codes -6 and -100 do nothing; code 10 is inserted only when no filter is set or the
		// filter's onDelete returns false.
		if (primaryCode == -5) {
			deleteBackward(label);
		} else if (primaryCode == -1) {
			toggleShift();
		} else if (primaryCode == -3) {
			closeKeyboard();
		} else if (primaryCode == -6 || primaryCode == -100) {
			// ignored
		} else if (primaryCode == -2) {
			moveSelection(true);
		} else if (primaryCode == 10) {
			if (filter == null || !filter.onDelete(text)) {
				commitChar(primaryCode, label);
			}
		} else {
			commitChar(primaryCode, label);
		}
	}
	
	public void moveSelection(boolean next) {
		// Wraps around both ways. With 3 codes, next from 2 gives 0 and previous from 0 gives (0 -
		// 1 + 3) % 3 = 2; from -1, next gives 0 and previous gives 1.
		if (keyCodes != null && keyCodes.length > 0) {
			selectIndex(next 
					? ((keyIndex + 1) % keyCodes.length) 
					: ((keyIndex - 1 + keyCodes.length) % keyCodes.length));
		}
	}

	@Override
	public void selectIndex(int index) {
		// index must lie within keyCodes; keyIndex is set here and then recomputed by
		// selectKeyCode from the code at that index.
		keyIndex = index;
		if (keyCodes != null) {
			selectKeyCode(keyCodes[index]);
		}
	}

	@Override
	public void swipeRight() {
		moveSelection(true);
	}

	@Override
	public void swipeLeft() {
		moveSelection(false);
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void commitText(String text, String selectionLabel) {

		// Without a label the text goes in at the caret; otherwise commitTextAround puts the caret
		// between the text and the label.
		if (selectionLabel == null) {
			insertText(keyboardView.isShifted() ? text.toUpperCase(Locale.US) : text);
		} else {
			commitTextAround(text, selectionLabel, null, null);
		}
	}

	@Override
	public void commitTextAround(String text, String selectionLabel, String prev, String next) {

		if (keyboardView.isShifted()) {
			text = text.toUpperCase(Locale.US);
		}
		if (selectionLabel == null && prev == null && next == null) {
			insertText(text);
		} else {
			Editable editable = this.text;
			int start = Selection.getSelectionStart(editable);
			int end = Selection.getSelectionEnd(editable);
			int selectionStart = min(start, end);
			int selectionEnd = max(start, end);

			// Only a bare caret is widened. With "(" just before the caret and ")" just after,
			// prev "(" and next ")" make the range cover both, so they are swapped for the new
			// text. A real selection is replaced as it stands.
			if (selectionStart == selectionEnd) {
				// if there is no selection see if we should extend the
				// selection before
				int prevLength = prev != null ? prev.length() : 0;
				if (prev != null && selectionStart >= prevLength) {
					CharSequence textBefore = editable.subSequence(selectionStart - prevLength, selectionStart);
					if (prev.equals(textBefore.toString())) {
						selectionStart -= prevLength;
					}
				}
				// if there is no selection see if we should extend the
				// selection after
				if (next != null) {
					int nextLength = next.length();
					if (selectionEnd + nextLength <= editable.length()) {
						CharSequence textAfter = editable.subSequence(selectionEnd, selectionEnd + nextLength);
						if (next.equals(textAfter.toString())) {
							selectionEnd += nextLength;
						}
					}
				}
			}

			Selection.setSelection(editable, selectionEnd);
			if (selectionLabel == null) {
				editable.replace(selectionStart, selectionEnd, text);
			} else {
				editable.replace(selectionStart, selectionEnd, text + selectionLabel);
				// Places the caret after the text and before the label: inserting "sin(" with
				// label ")" at 0 gives "sin()" with the caret at 4, and min keeps the offset
				// within the Editable.
				int selectionOffset = min(text.length() + selectionStart, editable.length());
				Selection.setSelection(editable, selectionOffset);
			}
		}
	}
	
	/**
     * Insert the text, dropping a trailing '(' when the text after the selection already starts with one.
     */
    protected void insertText(String text) {
    	Editable editable = this.text;
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        int selectionStart = min(start, end);
        int selectionEnd = max(start, end);
        String oldText = text;
        // Only multi-character text is trimmed: "sin(" in front of an existing "(" becomes "sin",
        // while a lone "(" is always inserted.
        if (text.length() > 1 && text.charAt(text.length()-1) == '(' && selectionEnd < editable.length() && editable.charAt(selectionEnd) == '(') {
            text = oldText.substring(0, text.length()-1);
        }
        Selection.setSelection(editable, selectionEnd);
        editable.replace(selectionStart, selectionEnd, text);
    }

	/**
	 * Delete backwards to the specified string or normally.
	 * 
	 * @param chars
	 *            the string to delete backwards to or null to delete one
	 *            character.
	 */
	public void deleteBackward(String chars) {
		Editable editable = text;
		if (editable != null) {
			// The filter is asked only for plain deletes, where chars is null; a true result
			// cancels the delete.
			if (chars != null || filter == null || !filter.onInsert(editable)) {
				int selectionStart = Selection.getSelectionStart(editable);
				int selectionEnd = Selection.getSelectionEnd(editable);
				// A non-empty selection is deleted whatever chars holds.
				if (selectionStart >= 0 && selectionStart != selectionEnd) {
					editable.delete(min(selectionStart, selectionEnd), max(
							selectionStart, selectionEnd));
				} else if (selectionStart > 0) {
					if (chars == null) {
						editable.delete(selectionStart - 1, selectionStart);
					} else {
						int length = chars.length();
						// With chars "ab" and the caret right after "ab", both characters go; if
						// the text before the caret differs or is shorter, nothing is deleted.
						if (selectionStart >= length) {
							CharSequence textBefore = editable.subSequence(
								selectionStart - length, selectionStart);
							if (chars.equals(textBefore.toString())) {
								editable.delete(selectionStart - length, selectionStart);
							}
						}
					}
				}
			}
		}
	}

	private void commitChar(int primaryCode, String label) {
		// Shift is applied by Character.toUpperCase on the int code before it is narrowed to a
		// char.
		insertText(String.valueOf((char) (keyboardView.isShifted() ? Character.toUpperCase(primaryCode) : primaryCode)));
	}
	
	protected void closeKeyboard() {
		keyboardView.closing();
	}

	public void setText(Editable text) {
		this.text = text;
	}

	public void setFilter(EditableListener filter) {
		this.filter = filter;
	}

	private void toggleShift() {
		keyboardView.setShifted(!keyboardView.isShifted());
	}
}
