/*
 * Holds parsed entries and a cursor index into them; subclasses supply parsing, formatting and
 * JSON. setText splits text into one entry per line, and getText joins entries back with newlines.
 * Callers keep the cursor in range, and getCurrent returns null when it is not.
 */
package us.evveno.android.edit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class EntryList<E extends Snippet> {

	protected List<E> items = new ArrayList<E>();
	protected int cursor = 0;

	public abstract E parseEntry(String input);
	public abstract void appendParsed(String text, boolean blank);
	public abstract String formatEntry(String separator);
	public abstract void loadJson(String json) throws JSONException;
	public abstract String saveJson() throws JSONException;

	/**
	 * Passes the previous entry to subclasses when reparsing; the base version ignores it.
	 */
	public E parseLike(String text, E like) {
		return parseEntry(text);
	}
	
	public void insertAt(int index, String text) {
		items.add(index, parseEntry(text));
	}

	public void refreshAt(int index) {
		if (index >= 0 && index < items.size()) {
			E parsed = getAt(index);
			parsed = parseLike(parsed.getText(), parsed);
			items.set(index, parsed);
		}
	}

	public void clearAll(boolean forced) {
		setText("");
	}

	public boolean isSpecial(int index) {
		return false;
	}

	public void removeAt(int which) {
		items.remove(which);
	}

	public void moveEntry(int oldPosition, int newPosition) {
		// A source index past the end yields a new blank entry, and a negative target only
		// removes. If the target is one past the end, a blank is appended first: moving to 4 when
		// 3 items remain puts the item fifth.
		E item = oldPosition < items.size() ? items.remove(oldPosition) : parseEntry("");
		if (newPosition >= 0) {
			if (newPosition > items.size()) {
				items.add(parseEntry(""));
			}
			items.add(newPosition, item);
		}
		// When the item moved forward or was removed, the entry that slid into the old position is
		// reparsed.
		if ((oldPosition < newPosition || newPosition < 0) && oldPosition < items.size()) {
			E current = items.get(oldPosition);
			current = parseLike(current.getText(), current);
			items.set(oldPosition, current);
		}
	}

	public E getAt(int index) {
		return items.get(index);
	}

	/**
	 * Returns the live list, so changes to it change the entries.
	 */
	public List<E> getItems() {
		return items;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public E getCurrent() {
		E current = null;
		if (cursor >= 0 && cursor < items.size()) {
			current = items.get(cursor);
		}
		return current;
	}

	public int size() {
		return items.size();
	}

	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		List<E> parsed = new ArrayList<E>();
		// Limit -1 keeps trailing empty lines, so "a\n" gives two entries and "" gives one blank
		// entry.
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			parsed.add(parseEntry(lines[i]));	
		}
		items = parsed;
		cursor = items.size() - 1;
	}
	
	public String getText() {
		return formatEntry("\n");
	}
}
