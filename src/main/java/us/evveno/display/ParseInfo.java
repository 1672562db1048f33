/*
 * Base record of a parsed item's span as start and end offsets into the input. The text and token
 * constructors take the end offset and derive start by subtracting the text length: "sin" ending
 * at 7 gives start 4 and end 7.
 */
package us.evveno.display;

/**
 * Stores general information about an item and its
 * position in text.
 */
public class ParseInfo {
    
    public boolean valid;
    public int scale = 1;
    public int start;
    public int end;
    public String text;

    /**
     * A zero-width span, with start equal to end.
     */
    public ParseInfo(int position) {
        this.start = position;
        this.end = position;
    }    
    
    public ParseInfo(int start, int end) {
        this.start = start;
        this.end = end;
    }
    
    public ParseInfo(String text, int end) {
        this.text = text;
        this.start = end - text.length();
        this.end = end;
    }

    public ParseInfo(Token token, int end) {
        this.text = token.getText();
        this.start = end - text.length();
        this.end = end;
    }

    @Override
    public String toString() {
        return "ParseInfo [text=" + text + ", start=" + start + ", end="
                + end + "]";
    }    
}
