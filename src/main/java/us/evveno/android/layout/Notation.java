/*
 * Lists the strokes an enclosing node can draw, and fills a lookup from each constant's lower-case
 * name to the constant.
 */
package us.evveno.android.layout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Notation {
	Box, RoundedBox, Circle,
	Left, Right, Top, Bottom, 
	UpDiagonalStrike, DownDiagonalStrike, VerticalStrike, HorizontalStrike, 
	;
	public static Map<String,Notation> NOTATIONS_BY_NAME = new HashMap<String, Notation>();	
	static {
		for (Notation n: Notation.values()) {
			// Locale.US keeps the lower-casing independent of the device locale, so Box always
			// maps from "box".
			NOTATIONS_BY_NAME.put(n.name().toLowerCase(Locale.US), n);
		}
	}
	
}
