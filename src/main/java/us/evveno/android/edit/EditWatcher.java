/*
 * Sits between a TextView and an EditController. It replaces the view's key listener with itself,
 * watches text changes and selection ranges, and forwards each event to the controller. Keys the
 * controller does not consume fall back to the view's original key listener. While no controller
 * is set, the hooks return false or null and the view behaves as before.
 */
package us.evveno.android.edit;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import us.evveno.android.kbd.EditableListener;
import us.evveno.android.util.LineCountWatcher;
import us.evveno.android.util.SelectionRangeListener;

public class EditWatcher implements InputFilter, TextWatcher, KeyListener, EditableListener, SelectionRangeListener {

	protected KeyListener keyListener;
	protected EditController controller;
	protected LineCountWatcher lineCounter;

	public EditWatcher(TextView editText) {
		
		// If the view already carries an EditWatcher, that watcher's wrapped listener is taken
		// instead. Watchers therefore don't chain, and unhandled keys still reach the original
		// listener.
		keyListener = editText.getKeyListener();
		if (keyListener instanceof EditWatcher) {
			keyListener = ((EditWatcher)keyListener).keyListener;
		}

		editText.setKeyListener(this);
		editText.addTextChangedListener(this);
		// The line counter reports selection ranges back through onRangeChanged.
		this.lineCounter = new LineCountWatcher(editText);
		lineCounter.setSelectionListener(this);
	}
	
	public EditWatcher(TextView editText, InputFilter[] filters) {
		this(editText);
		
		InputFilter[] editFilters = editText.getFilters();
		// The view's existing filters run first and the given ones are appended; two existing
		// filters and one given filter yield three, in that order.
		if (editFilters != null && editFilters.length > 0) {
			InputFilter[] combined = new InputFilter[editFilters.length + filters.length];
			System.arraycopy(editFilters, 0, combined, 0, editFilters.length);
			System.arraycopy(filters, 0, combined, editFilters.length, filters.length);
			editText.setFilters(combined);
		}
		else {
			editText.setFilters(filters);
		}
	}

	public void attachTo(TextView editView) {
		lineCounter.attach(editView);
	}

	@Override
	public boolean onDelete(Editable editText) {
		if (controller != null) {
			return controller.onDelete(editText);
		}
		return false;
	}

	/**
	 * Routes to the controller's handleForwardDelete, not its handleEquals.
	 */
	public boolean handleEquals(Editable editText) {
		if (controller != null) {
			return controller.handleForwardDelete(editText);
		}
		return false;
	}

	@Override
	public boolean onInsert(Editable editText) {
		if (controller != null) {
			return controller.onInsert(editText);
		}
		return false;
	}
	
	@Override
	public int getInputType() {
		int inputType = keyListener.getInputType();
		// Keeps the original listener's input type but turns suggestions off.
		return inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
	}

	// keyListener pass-through
	@Override
	public boolean onKeyDown(final View view, Editable editText, int keyCode, KeyEvent keyEvent) {
		boolean handled = false;
		// Tab goes to handleEquals (the controller's forward step), Enter to onDelete (which adds
		// or moves to an entry) and Del to onInsert. A false result lets the original listener
		// handle the key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_TAB:
			handled = handleEquals(editText);
			break;
		case KeyEvent.KEYCODE_ENTER:
			handled = onDelete(editText);
			break;
		case KeyEvent.KEYCODE_DEL:
			handled = onInsert(editText);
			break;
		// (Pass other keys to original keyListener)
		}
		if (handled) {
			return true;
		}
		return keyListener.onKeyDown(view, editText, keyCode, keyEvent);
	}

	@Override
	public boolean onKeyUp(View view, Editable editText, int keyCode, KeyEvent keyEvent) {
		return keyListener.onKeyUp(view, editText, keyCode, keyEvent);
	}

	@Override
	public boolean onKeyOther(View view, Editable editText, KeyEvent keyEvent) {
		return keyListener.onKeyOther(view, editText, keyEvent);
	}

	@Override
	public void clearMetaKeyState(View view, Editable editText, int states) {
		keyListener.clearMetaKeyState(view, editText, states);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (controller != null) {
			// After each text change the controller's handleEquals runs; its result is ignored.
			controller.handleEquals(s);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (controller != null) {
			controller.beforeTextChange(s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (controller != null) {
			controller.onTextChange(s, start, before, count);
		}
	}


	@Override
	public void onRangeChanged(int start, int end) {
		if (controller != null) {
			controller.onSelectionChanged(start, end);
		}
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		if (controller != null) {
			// A null result keeps the typed text as it is.
			return controller.filterInput(source, start, end, dest, dstart, dend);
		}
		return null;
	}

	public void setController(EditController controller) {
		this.controller = controller;
	}
}
