package us.evveno.expr.node;

import us.evveno.display.BracketInfo;
import us.evveno.display.Displayable;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A unary expression is another style of expression that has a single
 * operand and one operator (either prefix or suffix).
 *
 * @param <E> the expression type that this operates on
 */
public interface UnaryNode2<E extends Expr, V extends Function> 
    extends Expr, Displayable {
    
    public String getName();
    /**
     * Decides whether the name prints before or after the operand. UnaryNode also uses it in
     * equality and hashing.
     */
    public boolean isPrefix();
    
    public BracketInfo getContext();
    
    public E getOperand();
}
