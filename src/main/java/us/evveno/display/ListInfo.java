package us.evveno.display;

import java.util.List;

/**
 * Stores information about a list of items and its
 * position in text.
 */
public class ListInfo extends BoundedInfo {
    public List<ParseInfo> items;    
    public List<ParseInfo> separators;
    /** set for the argument list of a function */
    public boolean argumentList;

    public ListInfo(int start, int end, Token leftBracket, Token rightBracket) {
        super(start, end, leftBracket, rightBracket);
        // A list built from bracket tokens is always marked explicit.
        this.explicit = true;
    }
}
