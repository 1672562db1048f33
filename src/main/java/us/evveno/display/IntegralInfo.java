package us.evveno.display;

public class IntegralInfo extends ApplyInfo {
    public ParseInfo base;
    public ParseInfo limit;
    /** the d of the integration variable */
    public ParseInfo differential;
    
    /**
     * Only the operator token is spanned; base and limit start null.
     */
    public IntegralInfo(Token operator, int position) {
        super(operator, position);
    }
}
