package us.evveno.expr.node;

import us.evveno.display.Displayable;
import us.evveno.display.ExprInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A named function with a single argument.
 *
 * @param <E> the expression type that this can operate on
 */
public interface FunctionNodeType<E extends Expr, V extends Function>
    extends Expr, Displayable {
    
    ExprInfo getContext();
    
    /**
     * FunctionNode uses this name for printing, equality and hashing.
     */
    String getName();
    
    E getArgument();
}
