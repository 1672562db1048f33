/*
 * Expression position data with one extra span for the argument.
 */
package us.evveno.display;

public class UnaryInfo extends ExprInfo {
    public ParseInfo argument;
    
    public UnaryInfo(Token function, int position) {
        super(function, position);
    }    
}
