package us.evveno.expr.node;

import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A binary comparison node.
 *
 * @param <E> the expression type that this can operate on
 */
public interface Comparison<E extends Expr, V extends Function>
    extends BinaryNode<E, V> {
    
    public boolean isStrict();
}
