/*
 * Categories reported by getType, such as Boolean for chains and Variable for symbols.
 */
package us.evveno.expr;

/*
 * Expr categories
 */
public enum ExprType {
    Boolean,
    Number,
    Matrix,
    Set,
    Variable,
    Any,

}
