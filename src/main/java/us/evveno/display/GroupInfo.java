package us.evveno.display;

/**
 * Stores information about a symbol with bounded content and
 * its position in text.
 */
public class GroupInfo extends ParseInfo {
    public BoundedInfo content;
    public BoundedInfo bracket;

    /**
     * The symbol's text ends at the given position; content starts null.
     */
    public GroupInfo(Token symbol, int start) {
        super(symbol, start);
    }
}
