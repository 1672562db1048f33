package us.evveno.android.lib;

/**
 * An expression field holds one line: line breaks and other control characters are dropped.
 */
public class ExpressionInputFilter extends CharInputFilter {

	@Override
	protected boolean accept(char c) {
		return c >= ' ';
	}
}
