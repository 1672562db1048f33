package us.evveno.display;

/**
 * Stores information about a bounded element and its
 * position in text.
 */
public class BoundedInfo extends ParseInfo {
    public boolean prefixed;
    public boolean explicit;
    public boolean negated;
    public boolean implicit;
    public boolean optional;
    public boolean closed;
    public boolean flagged;
    public int precedence;
    public String leftText;
    public String rightText;
    public ParseInfo operand;
    public boolean startInclusive;
    public boolean endInclusive;
    /** the opening bracket was not typed (added by the editor) */
    public boolean openMissing;
    /** the closing bracket was not typed yet */
    public boolean closeMissing;
    public boolean nested;
    public boolean compact;
    public boolean inline;
    /** set when the group spans its whole range even when empty */
    public boolean spanned;
    /** range to select when the group is empty */
    public ParseInfo emptyRange;
    
    public BoundedInfo(int start, int end) {
        super(start, end);
    }
    
    /**
     * Keeps only the bracket texts, so both tokens must be non-null.
     */
    public BoundedInfo(int start, int end, Token leftBracket, Token rightBracket) {
        super(start, end);
        this.leftText = leftBracket.getText();
        this.rightText = rightBracket.getText();
    }

    /**
     * Check whether the specified position in the input text is
     * within the bounds of the parsed element. The bounds themselves
     * count only when marked inclusive.
     * 
     * @param move position to check
     * @return true if the position falls within the element bounds
     */
    public boolean isInRange(int move) {
        // Interior positions always match, and an endpoint matches only when its flag is set. With
        // start 2, end 5 and no flags, only 3 and 4 match.
        return ((move > start) ||
                (move == start && startInclusive)) &&
               ((move < end) ||
                (move == end && endInclusive));
    }
    
}
