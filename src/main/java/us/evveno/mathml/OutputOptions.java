/*
 * Immutable set of rendering flags passed through the MathML output code; a change means building
 * a new instance.
 */
package us.evveno.mathml;

public class OutputOptions {
    public final boolean expanded;
    public final boolean topLevel;
    public final boolean forced;
    public final boolean compact;
    
    public OutputOptions(boolean expanded, boolean topLevel, boolean forced) {
        this.expanded = expanded;
        this.topLevel = topLevel;
        this.forced = forced;
        // The three-argument form ties compact to forced.
        this.compact = forced;
    }
    
    public OutputOptions(boolean expanded, boolean topLevel, boolean forced, boolean compact) {
        this.expanded = expanded;
        this.topLevel = topLevel;
        this.forced = forced;
        this.compact = compact;
    }

    public OutputOptions withoutTopLevel() {
        // Builds a new instance with only topLevel cleared and leaves this one unchanged.
        return new OutputOptions(expanded, false, forced, compact);
    }
}
