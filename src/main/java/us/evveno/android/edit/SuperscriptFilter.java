/*
 * Rewrites a few typed characters, such as superscript digits and the minus sign, into plain-text
 * forms before they reach the field.
 */
package us.evveno.android.edit;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class SuperscriptFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		SpannableStringBuilder builder = null;

		// offset tracks how much the copy has grown, because a replacement can be longer than one
		// char. Example: "x²³" becomes "x^2³", then the ³ at copy position 2+1=3 is replaced,
		// giving "x^2^3".
		int offset = 0;
		for (int i = start; i < end; i++) {
			String sup = superscriptFor(source.charAt(i));
			if (sup != null) {
				if (builder == null) {
					builder = new SpannableStringBuilder(source, start, end);
				}
				int position = i - start + offset;
				builder.replace(position, position + 1, sup);
				offset += sup.length() - 1;
			}
		}

		// Stays null when nothing matched, which keeps the input unchanged.
		return builder;
	}

	protected String superscriptFor(char ch) {
		String superscript = null;
		switch (ch) {
		case '\u00b9': //¹ Superscript one 
			superscript = "^1";
			break;
		case '\u00b2': //² Superscript two 
			superscript = "^2";
			break;
		case '\u00b3': //³ Superscript three 
			superscript = "^3";
			break;
		case '\u02c6': //ˆ Modifier letter circumflex accent 
			superscript = "^";
			break;
		case '\u00ba': //º Masculine ordinal indicator
			superscript = "\u00b0"; //change to degree
			break;
		case '\u2212': //− Minus sign 
			superscript = "-";
			break;
		}
		return superscript;
	}

}
