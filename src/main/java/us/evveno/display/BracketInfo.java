package us.evveno.display;

/**
 * Stores information about a symbol, an inner part,
 * and their position in text.
 */
public class BracketInfo extends ParseInfo {
    public boolean bracketed;
    public ParseInfo inner;
    public ParseInfo baseRange;

    public BracketInfo(int start, int end) {
        super(start, end);
    }

    public BracketInfo(Token symbol, int position) {
        super(symbol, position);
    }

    /**
     * When closed, the symbol ends at start and inner runs to end. Otherwise the symbol ends at
     * end, and inner stops before the symbol's text.
     */
    public BracketInfo(Token openBracket, boolean closeBracket, int start, int end) {
        super(openBracket, closeBracket ? start : end);
        this.bracketed = closeBracket;
        this.inner = new ParseInfo(start, closeBracket ? end : end - openBracket.getLength());
    }    
}
