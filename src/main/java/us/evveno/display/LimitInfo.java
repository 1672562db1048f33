package us.evveno.display;

/**
 * Stores information about a limit: the operator, the approach written in brackets (x=a) and
 * the sign that gives a one-sided approach.
 */
public class LimitInfo extends IntegralInfo {
    public ParseInfo assignment;
    public ParseInfo directionInfo;

    public LimitInfo(Token operator, int position) {
        super(operator, position);
    }
}
