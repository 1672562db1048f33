package us.evveno.expr.node;

import us.evveno.display.Displayable;
import us.evveno.display.FractionInfo;
import us.evveno.expr.Expr;
import us.evveno.expr.Function;

/**
 * A binary node contains two operands, only one operator
 * and an optional FractionInfo to carry style information.
 *
 * @param <E> the expression type that this can operate on
 */
public interface BinaryNode<E extends Expr, V extends Function>
    extends Expr, Displayable {
    
    String getOperator();
    
    /**
     * In BinaryOperation this returns the left operand.
     */
    E getFormula();
    E getRight();
    
    /**
     * This is null when the node was built without a context.
     */
    FractionInfo getContext();
}
