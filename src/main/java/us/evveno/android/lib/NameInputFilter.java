package us.evveno.android.lib;

/**
 * Keeps letters in a name; with allowSymbols also ASCII digits and '_' (the rules of
 * InputValidator).
 */
public class NameInputFilter extends CharInputFilter {

	private final boolean allowSymbols;

	public NameInputFilter() {
		this(false);
	}

	public NameInputFilter(boolean allowSymbols) {
		this.allowSymbols = allowSymbols;
	}

	@Override
	protected boolean accept(char c) {
		return Character.isLetter(c) || allowSymbols && (c >= '0' && c <= '9' || c == '_');
	}
}
