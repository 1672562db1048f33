/*
 * Builds a Function result from a left and a right operand under a given calculation context.
 */
package us.evveno.expr.node;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

public interface BinaryFactory<E extends Expr, V extends Function> {
    public V create(E left, E right, CalcContext context);
}
