package us.evveno.expr.node;

import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A binary expression contains two operands, only one operator
 * and an optional ParseInfo to carry style information.
 *
 * @param <E> the expression type that this can operate on
 */
public interface BinaryExpression<E extends Expr, V extends Function>
    extends BinaryNode<E, V> {
}
