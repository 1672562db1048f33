package us.evveno.expr.node;

import us.evveno.expr.Expr;

/**
 * Implementations of this class contain a single expression.
 */
public interface Wrapped<T extends Expr> {
    /**
     * Returns the single expression this object holds.
     */
    public T getOperand();
}
