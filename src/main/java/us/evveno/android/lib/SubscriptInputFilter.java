package us.evveno.android.lib;

/**
 * Keeps letters and digits in a subscript.
 */
public class SubscriptInputFilter extends CharInputFilter {

	@Override
	protected boolean accept(char c) {
		return Character.isLetterOrDigit(c);
	}
}
