package us.evveno.expr.node;

import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A unary expression is another style of expression that has a single
 * operand and one operator (either prefix or suffix).
 *
 * @param <E> the expression type that this operates on
 */
public interface UnaryNodeType<E extends Expr, V extends Function> extends UnaryNode2<E, V> {
    
}
