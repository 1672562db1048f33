/*
 * Position data for an operator or function symbol, with extra spans for its lower and upper
 * lists, body, exponent and power brackets.
 */
package us.evveno.display;

public class ExprInfo extends ParseInfo {
    public ListInfo lower;
    public ListInfo upper;
    public boolean bounded;
    public ParseInfo body;
    public ParseInfo exponent;
    /** written with the power -1, as in sin^-1 */
    public boolean inverse;
    public ParseInfo powerRange;
    public ParseInfo powerBracket;
    
    public ExprInfo(Token symbol, int position) {
        super(symbol, position);
    }
}
