package us.evveno.android.lib;

/**
 * Keeps what a parameter list "x, y1" is made of: letters, digits, '_', commas and spaces.
 */
public class ParamsInputFilter extends CharInputFilter {

	@Override
	protected boolean accept(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == ',' || c == ' ';
	}
}
