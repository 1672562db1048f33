/*
 * Parses a color, given as a #-prefixed hex string or one of seventeen case-insensitive names,
 * into a packed ARGB int. The original text is kept for toString.
 */
package us.evveno.android.layout.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ColorValue {
	/**
	 * Java runs static initializers in textual order, so COLORS_BY_NAME is still null while these
	 * constants are built. They must therefore use the '#' form, which never reads the map.
	 */
	public static final ColorValue TRANSPARENT = new ColorValue("#00000000");
	public static final ColorValue BLACK = new ColorValue("#000000");
	public static final ColorValue SILVER = new ColorValue("#C0C0C0");
	public static final ColorValue GRAY = new ColorValue("#808080");
	public static final ColorValue WHITE = new ColorValue("#FFFFFF");
	public static final ColorValue MAROON = new ColorValue("#800000");
	public static final ColorValue RED = new ColorValue("#FF0000");
	public static final ColorValue PURPLE = new ColorValue("#800080");
	public static final ColorValue FUCHSIA = new ColorValue("#FF00FF");
	public static final ColorValue GREEN = new ColorValue("#008000");
	public static final ColorValue LIME = new ColorValue("#00FF00");
	public static final ColorValue OLIVE = new ColorValue("#808000");
	public static final ColorValue YELLOW = new ColorValue("#FFFF00");
	public static final ColorValue NAVY = new ColorValue("#000080");
	public static final ColorValue BLUE = new ColorValue("#0000FF");
	public static final ColorValue TEAL = new ColorValue("#008080");
	public static final ColorValue AQUA = new ColorValue("#00FFFF");
	public static final ColorValue DEFAULT = new ColorValue(0);

	private static final Map<String, ColorValue> COLORS_BY_NAME = new HashMap<String, ColorValue>();
	static {
		COLORS_BY_NAME.put("TRANSPARENT", ColorValue.TRANSPARENT);
		COLORS_BY_NAME.put("BLACK", ColorValue.BLACK);
		COLORS_BY_NAME.put("SILVER", ColorValue.SILVER);
		COLORS_BY_NAME.put("GRAY", ColorValue.GRAY);
		COLORS_BY_NAME.put("WHITE", ColorValue.WHITE);
		COLORS_BY_NAME.put("MAROON", ColorValue.MAROON);
		COLORS_BY_NAME.put("RED", ColorValue.RED);
		COLORS_BY_NAME.put("PURPLE", ColorValue.PURPLE);
		COLORS_BY_NAME.put("FUCHSIA", ColorValue.FUCHSIA);
		COLORS_BY_NAME.put("GREEN", ColorValue.GREEN);
		COLORS_BY_NAME.put("LIME", ColorValue.LIME);
		COLORS_BY_NAME.put("OLIVE", ColorValue.OLIVE);
		COLORS_BY_NAME.put("YELLOW", ColorValue.YELLOW);
		COLORS_BY_NAME.put("NAVY", ColorValue.NAVY);
		COLORS_BY_NAME.put("BLUE", ColorValue.BLUE);
		COLORS_BY_NAME.put("TEAL", ColorValue.TEAL);
		COLORS_BY_NAME.put("AQUA", ColorValue.AQUA);
	}

	private String spec;
	private int argb;

	public ColorValue(String colorSpec) {
		this.spec = colorSpec;
		// An empty string throws StringIndexOutOfBoundsException here.
		if (colorSpec.charAt(0) == '#') {
			// For example, "#F80" gives 0x110000*15 | 0x1100*8 | 0x11*0 = 0xFF8800, and the alpha
			// mask makes it 0xFFFF8800.
			if (colorSpec.length() == 4) {
				// #RGB shorthand: each digit is doubled
				this.argb = 0xFF000000 | 0x110000 * Character.digit(colorSpec.charAt(1), 16) | 0x11 * 0x100 * Character.digit(colorSpec.charAt(2), 16) | 0x11
						* Character.digit(colorSpec.charAt(3), 16);
			}
			else if (colorSpec.length() == 7) {
				// Six digits get full alpha; for example, "#C0C0C0" becomes 0xFFC0C0C0.
				this.argb = 0xFF000000 | Integer.parseInt(colorSpec.substring(1), 16);
			}
			else {
				// Any other length is parsed as a long, because an eight-digit value such as
				// FF000000 is out of int range for Integer.parseInt. The long is then cut to its
				// low 32 bits, so "#AARRGGBB" keeps its alpha and "#00000000" gives 0.
				this.argb = (int) Long.parseLong(colorSpec.substring(1), 16);
			}
		}
		else {
			// Uppercasing under Locale.US makes the lookup case-insensitive regardless of the
			// default locale. An unknown name leaves argb at 0.
			ColorValue color = COLORS_BY_NAME.get(colorSpec.toUpperCase(Locale.US));
			if (color != null) {
				this.argb = color.argb;
			}
		}
	}

	public ColorValue(int argb) {
		this.argb = argb;
		// The hex form drops leading zeros, so DEFAULT, built from 0, gets the spec "#0".
		this.spec = "#" + Integer.toHexString(argb);
	}

	public int getArgb() {
		return argb;
	}

	@Override
	public String toString() {
		return "MColor [color=" + spec + ", argb=" + argb + "]";
	}

}
