package us.evveno.expr.node;

import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A binary relation node.
 *
 * @param <E> the expression type that this can operate on
 */
public interface BinaryRelation<E extends Expr, V extends Function>
    extends BinaryNode<E, V> {
}
