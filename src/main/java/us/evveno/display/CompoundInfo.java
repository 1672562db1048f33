package us.evveno.display;

/**
 * Stores information about compound structures made of a base,
 * a fraction, an exponent and a bracket group.
 */
public class CompoundInfo extends ParseInfo {
    public ParseInfo base;
    public FractionInfo fraction;
    public ParseInfo exponent;
    public BracketInfo group;
    public FractionInfo unitInfo;

    /**
     * Starts as a zero-width span, and the part fields stay null until assigned.
     */
    public CompoundInfo(int position) {
        super(position);
    }
}
