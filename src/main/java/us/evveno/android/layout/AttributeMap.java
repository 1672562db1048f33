/*
 * Maps attribute names to string values, with lookups that treat a missing or empty value alike
 * and yield null or a caller default.
 */
package us.evveno.android.layout;

import java.util.HashMap;

public class AttributeMap extends HashMap<String, String> {

	protected AttributeMap() {
	}

	String getNonEmpty(String name) {
		String value = get(name);
		if (value == null || value.length() == 0) {
			value = null;
		}
		return value;
	}
	
	String getNonEmptyOrDefault(String name, String def) {
		String value = get(name);
		if (value == null || value.length() == 0) {
			value = def;
		}
		return value;
	}
}
