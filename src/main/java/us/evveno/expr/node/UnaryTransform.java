/*
 * Maps one expression to another expression of the same type.
 */
package us.evveno.expr.node;

import us.evveno.expr.Expr;

public interface UnaryTransform<R extends Expr> {

    public R apply(R field);
}
