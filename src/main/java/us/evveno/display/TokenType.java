/*
 * Token categories; GENERIC is the default for text-only tokens.
 */
package us.evveno.display;

public enum TokenType {
    GENERIC,
    FUNCTION,
    RELATION,
    VARIABLE
}
