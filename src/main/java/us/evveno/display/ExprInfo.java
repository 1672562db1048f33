package us.evveno.display;

public class ExprInfo extends ParseInfo {
    public ListInfo lower;
    public ListInfo upper;
    public boolean bounded;
    public ParseInfo body;
    public ParseInfo exponent;
    
    /**
     * The symbol's text ends at position; the bound lists start null.
     */
    public ExprInfo(Token symbol, int position) {
        super(symbol, position);
    }
}
