/*
 * Holds an editor's math entries as a list with a cursor index, and saves it to and loads it from
 * JSON. appendParsed replaces the entry at the cursor with a copy that keeps its layout values, or
 * appends a new one when the cursor is out of range. clearAll can keep the previous entries in
 * backup and marks the cleared first entry with the label "___". isSpecial later swaps that backup
 * back in, or turns any other labelled entry back into its label text.
 */
package us.evveno.android.math;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.evveno.android.edit.EntryList;

public class MathItemList extends EntryList<MathItem> {
	/**
	 * Entries from before a restorable clearAll; isSpecial puts them back on the "___" marker and
	 * then drops the reference.
	 */
	protected List<MathItem> backup;
	protected float shiftY;
	
	public MathItemList() {}
	
	public MathItemList(String text) {
		setText(text);
	}
	
	@Override
	public MathItem parseEntry(String value) {
		return newItem(value);
	}

	@Override
	public MathItem parseLike(String value, MathItem item) {
		return copyItem(value, item);
	}
	
	public MathItem newItem(String value) {
		return new MathItem(value);
	}
	
	public MathItem copyItem(String value, MathItem other) {
		return new MathItem(value, other);
	}
	
	@Override
	public void appendParsed(String value, boolean recyclable) {
		// With two items and cursor 1, item 1 is replaced in place; with cursor -1 the new item is
		// appended and the cursor moves to it.
		if (cursor >= 0 && cursor < this.items.size()) {
			MathItem oldItem = this.items.get(cursor);
			MathItem newItem = copyItem(value, oldItem);
			// A recyclable replacement keeps the old text as its label, which isSpecial can turn
			// back into the entry.
			if (recyclable) {
				newItem.setLabel(oldItem.getText());
			}
			this.items.set(cursor, newItem);
		} else {
			cursor = this.items.size();
			this.items.add(newItem(value));
		}
	}

	@Override
	public void clearAll(boolean restoreable) {
		// A backup is kept only when there is something to restore: more than one entry, or a
		// single non-empty one.
		if (restoreable && (this.items.size() > 1 || this.items.size() == 1 && this.items.get(0).getText().length() > 0)) {
			this.backup = this.items;
		} else {
			restoreable = false;
		}
		super.clearAll(restoreable);

		if (restoreable) {
			MathItem item = this.items.get(0);
			item.setLabel("___");
		}
	}

	@Override
	public boolean isSpecial(int position) {
		MathItem item = (MathItem) getAt(position);
		String label = item.getLabel();
		if (label != null) {
			if ("___".equals(label) && backup != null) {
				this.items = backup;
				backup = null;
			} else {
				// Any other label replaces the entry with one whose text is the label, keeping the
				// old entry's cursor, shift and offsets.
				this.items.set(position, copyItem(label, item));
			}
			return true;
		} else {
			return super.isSpecial(position);
		}
	}

	@Override
	public String saveJson() throws JSONException {
		JSONObject output = new JSONObject();
		output.put("version", 1);
		output.put("count", this.items.size());
		output.put("selected", cursor);
		output.put("shifty", Double.valueOf(shiftY));
		JSONArray items = new JSONArray();
		for (MathItem item : this.items) {
			JSONObject jobj = new JSONObject();
			jobj.put("expr", item.getText());
			// shiftx is written only when non-zero; parseItem reads it back with a default of 0.
			if (item.getShiftX() != 0) {
				jobj.put("shiftx", Double.valueOf(item.getShiftX()));
			}
			items.put(jobj);
		}
		output.put("items", items);
		return output.toString();
	}

	@Override
	public String formatEntry(String lineSeparator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.items.size(); i++) {
			MathItem item = this.items.get(i);
			if (i > 0) {
				sb.append(lineSeparator);
			}
			sb.append(item.getText());
		}
		return sb.toString();
	}

	@Override
	public void loadJson(String json) throws JSONException {
		List<MathItem> items = new ArrayList<>();
		JSONObject input = new JSONObject(json);
		JSONArray jitems = input.getJSONArray("items");
		for (int i = 0; i < jitems.length(); i++) {
			MathItem sx = parseItem(jitems.getJSONObject(i), 1);
			items.add(sx);
		}
		this.items = items;
		// Without a saved selection the cursor lands on the last entry, or -1 for an empty list.
		this.cursor = input.optInt("selected", this.items.size() - 1);
		this.shiftY = (float) input.optDouble("shifty", 0);
	}
	
	protected MathItem parseItem(JSONObject jobj, int version) throws JSONException {
		MathItem item = new MathItem(jobj.getString("expr"));
		item.setShiftX((float) jobj.optDouble("shiftx", 0));
		// Loaded entries place their cursor at the end of their text.
		int end = item.getText().length();
		item.setCursorStart(end);
		item.setCursorEnd(end);
		return item;
	}

	public float getShiftY() {
		return shiftY;
	}

	public void setShiftY(float shiftY) {
		this.shiftY = shiftY;
	}
}
