package us.evveno.display;

/**
 * Stores information about a function definition such as f(x) = ...: the name, the parameter
 * list and the range of the = sign (zero-width when it is still missing).
 */
public class DefinitionInfo extends UnaryInfo {
    public ParseInfo assignRange;

    public DefinitionInfo(Token name, int position) {
        super(name, position);
    }
}
