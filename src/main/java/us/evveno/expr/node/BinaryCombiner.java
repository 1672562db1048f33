/*
 * Merges two expressions of one type into a single expression of that type.
 */
package us.evveno.expr.node;

import us.evveno.expr.Expr;

public interface BinaryCombiner<R extends Expr> {
    public R combine(R equivalent, R equivalent2);
}
