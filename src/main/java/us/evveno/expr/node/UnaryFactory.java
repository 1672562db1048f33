/*
 * Builds a Function result from a single operand under a calculation context.
 */
package us.evveno.expr.node;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

public interface UnaryFactory<E extends Expr, V extends Function> {
    public V create(E flat, CalcContext context);
}
