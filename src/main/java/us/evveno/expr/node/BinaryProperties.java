package us.evveno.expr.node;

import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A binary expression will describe whether the operator
 * is commutative, associative, both, or neither.
 *
 * @param <E> the expression type that this can operate on
 */
public interface BinaryProperties<E extends Expr, V extends Function>
    extends BinaryNode<E, V> {
    
    /**
     * Whether the two operands may be swapped without changing the value.
     */
    boolean isCommutative();
    /**
     * Whether nested applications may be regrouped without changing the value.
     */
    boolean isAssociative();
}
