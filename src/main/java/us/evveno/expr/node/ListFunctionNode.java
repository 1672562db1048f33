package us.evveno.expr.node;

import java.util.List;

import us.evveno.display.Displayable;
import us.evveno.display.ExprInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A named function with a list of arguments.
 *
 * @param <E> the expression type that this can operate on
 */
public interface ListFunctionNode<E extends Expr, V extends Function>
    extends Expr, Displayable {
    
    /**
     * In FunctionListNode this returns the name, getLowerLimit returns the argument list and
     * getUpperLimit the context.
     */
    String isLimited();
    List<E> getLowerLimit();
    ExprInfo getUpperLimit();
}
