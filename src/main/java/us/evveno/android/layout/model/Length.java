/*
 * Represents a length as a float and a LengthUnit. A string is parsed by trying, in this order: a
 * named math space, a trailing '%', a two-letter unit suffix, and finally a bare number.
 */
package us.evveno.android.layout.model;

import java.util.HashMap;
import java.util.Map;

public class Length {
	/**
	 * Keyed by enum constant name. Only the two-letter names can match the suffix test below, so
	 * "percent" is never looked up through this map.
	 */
	private static final Map<String, LengthUnit> UNIT_BY_NAME = new HashMap<String, LengthUnit>();
	static {
		for (LengthUnit unit : LengthUnit.values()) {
			UNIT_BY_NAME.put(unit.name(), unit);
		}
	}

	private static final Map<String, Float> NAMED_VALUES = new HashMap<String, Float>();
	static {
		NAMED_VALUES.put("veryverythinmathspace", 1f / 18f);
		NAMED_VALUES.put("verythinmathspace", 1f / 9f);
		NAMED_VALUES.put("thinmathspace", 1f / 6f);
		NAMED_VALUES.put("mediummathspace", 2f / 9f);
		NAMED_VALUES.put("thickmathspace", 5f / 18f);
		NAMED_VALUES.put("verythickmathspace", 3f / 9f);
		NAMED_VALUES.put("veryverythickmathspace", 7f / 18f);
		NAMED_VALUES.put("negativeveryverythinmathspace", -1f / 18f);
		NAMED_VALUES.put("negativeverythinmathspace", -1f / 9f);
		NAMED_VALUES.put("negativethinmathspace", -1f / 6f);
		NAMED_VALUES.put("negativemediummathspace", -2f / 9f);
		NAMED_VALUES.put("negativethickmathspace", -5f / 18f);
		NAMED_VALUES.put("negativeverythickmathspace", -3f / 9f);
		NAMED_VALUES.put("negativeveryverythickmathspace", -7f / 18f);
		NAMED_VALUES.put("infinity", Float.POSITIVE_INFINITY);
	}

	final LengthUnit unit;
	final float value;

	public Length(float value, LengthUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	public Length(String length) {
		// Named spaces are fractions of an em; for example, "thickmathspace" gives 5/18, about
		// 0.278 em, and "infinity" gives positive infinity.
		if (NAMED_VALUES.containsKey(length)) {
			this.unit = LengthUnit.em;
			this.value = NAMED_VALUES.get(length);
		}
		else if (length.endsWith("%")) {
			this.unit = LengthUnit.percent;
			this.value = Float.parseFloat(length.substring(0, length.length() - 1));
		}
		else {
			LengthUnit unit = null;
			if (length.length() >= 2) {
				// For example, "12px" yields the suffix "px" and a value of 12. Parsing throws
				// NumberFormatException if the text before a matched suffix is not a number.
				String unitText = length.substring(length.length() - 2);
				unit = UNIT_BY_NAME.get(unitText);
			}
			if (unit != null) {
				this.unit = unit;
				this.value = Float.parseFloat(length.substring(0, length.length() - 2));
			}
			else {
				// a bare number is a multiple, stored as percent
				this.unit = LengthUnit.percent;
				// For example, "2" becomes 200 percent. Text that matches no rule ends here and
				// throws NumberFormatException.
				this.value = Float.parseFloat(length) * 100f;
			}
		}
	}

	public LengthUnit getUnit() {
		return unit;
	}

	public float getValue() {
		return value;
	}

	/**
	 * Built with the float constructor, so it does not depend on either map. DEFAULT is the same
	 * object.
	 */
	public static final Length ZERO = new Length(0, LengthUnit.px);
	public static final Length DEFAULT = ZERO;
}
