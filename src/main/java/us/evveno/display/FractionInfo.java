package us.evveno.display;

/**
 * Stores information about fractions, like symbol position and
 * which text represents the numerator and the denominator.
 */
public class FractionInfo extends ParseInfo {
    public boolean negative;
    public boolean mixed;

    public ParseInfo numerator;
    public ParseInfo denominator;
    /** set when the fraction has no symbol */
    public boolean exact;
    /** written with the dot sign */
    public boolean dot;
    /** written with the fraction bar */
    public boolean fraction;
    /** an operator the input leaves out, such as the product in 2x */
    public boolean implicit;
    /** an implicit operator that takes no room */
    public boolean invisible;
    
    public FractionInfo(int position) {
        super(position);
    }

    public FractionInfo(Token token, int position) {
        super(token, position);
    }

    /**
     * With "3/4", start 0, center 2 and end 3, the symbol spans 1 to 2, the numerator 0 to 1 and
     * the denominator 2 to 3.
     */
    public FractionInfo(Token token, int start, int center, int end) {
        super(token, center);
        this.numerator = new ParseInfo(start, center - token.getLength());
        this.denominator = new ParseInfo(center, end);
    }

    /**
     * Without a symbol, a zero-width span at center splits the numerator from the denominator.
     */
    public FractionInfo(int start, int center, int end) {
        super(center, center);
        this.numerator = new ParseInfo(start, center);
        this.denominator = new ParseInfo(center, end);
        this.exact = true;
    }
}
