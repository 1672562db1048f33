package us.evveno.android.lib;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the characters accept refuses from typed or pasted text; text made only of accepted
 * characters passes unchanged.
 */
abstract class CharInputFilter implements InputFilter {

	protected abstract boolean accept(char c);

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		StringBuilder sb = null;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (accept(c)) {
				if (sb != null) {
					sb.append(c);
				}
			} else if (sb == null) {
				sb = new StringBuilder(end - start);
				sb.append(source, start, i);
			}
		}
		return sb;
	}
}
