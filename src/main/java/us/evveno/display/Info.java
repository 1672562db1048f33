package us.evveno.display;

/**
 * Marks a place where input is missing (a placeholder). hint is the text that completes the input
 * there (such as "," or "](") and may be changed later; literal, when set, is text kept when the
 * user types over the selected placeholder.
 */
public class Info extends ParseInfo {
    public String hint;
    public String literal;
    /** a place the editor fills in by itself */
    public boolean implicit;

    /**
     * A zero-width placeholder at position without a hint.
     */
    public Info(int position) {
        super(position);
    }

    /**
     * A zero-width placeholder at position whose input is completed by hint.
     */
    public Info(String hint, int position) {
        super(position);
        this.hint = hint;
    }
}
