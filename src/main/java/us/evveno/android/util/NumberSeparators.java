/*
 * Reads the default locale's decimal and grouping separator characters once, when the class first
 * loads; later locale changes are not picked up.
 */
package us.evveno.android.util;

import java.text.DecimalFormatSymbols;

public class NumberSeparators {

	public static final char decimalSeparator;
	public static final char groupingSeparator;
	
	static {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		decimalSeparator = otherSymbols.getDecimalSeparator();
		groupingSeparator = otherSymbols.getGroupingSeparator();	
	}
	
}
