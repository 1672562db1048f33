package us.evveno.display;

public class IntegralInfo extends ExprInfo {
    public ParseInfo base;
    public ParseInfo limit;
    
    /**
     * Only the operator token is spanned; base and limit start null.
     */
    public IntegralInfo(Token operator, int position) {
        super(operator, position);
    }
}
