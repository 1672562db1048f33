package us.evveno.expr;

/*
 * Special status of a variable
 */
public enum SymbolKind {
    /**
     * Declaration order sets compareWith ordering: Normal, then Substitute, then Fixed.
     */
    Normal,
    Substitute,
    Fixed
    ;
}
