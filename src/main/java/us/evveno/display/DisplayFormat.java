package us.evveno.display;

import java.util.List;

/**
 * Stores how a number was written: the text ranges of its parts (an angle's degree, minute and
 * second marks in items; a polar number's modulus in third and its angle sign in fourth).
 */
public class DisplayFormat extends ParseInfo {
    public ParseInfo first;
    public ParseInfo second;
    public ParseInfo third;
    public ParseInfo fourth;
    public List<ParseInfo> items;

    public DisplayFormat(int position) {
        super(position);
    }

    public DisplayFormat(int start, int end) {
        super(start, end);
    }
}
