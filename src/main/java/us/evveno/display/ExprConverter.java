package us.evveno.display;

import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixUnary;

/**
 * Indicates that a node implementation supports conversion to
 * other expression types.
 */
interface ExprConverter {

    /**
     * Creates a new node by wrapping the specified node.
     *
     * @param delegate argument node
     * @return new node
     */
    public MatrixExpr toExpression(MatrixUnary delegate);

    /**
     * Creates a new node by wrapping the specified node.
     *
     * @param delegate argument node
     * @return new node
     */
    public Expr toNode(DelegatingExpr delegate);

    /**
     * Creates a new node by wrapping the specified node.
     *
     * @param delegate argument node
     * @return new node
     */
    public Expr wrap(Expr delegate);

    /**
     * This is the operand that wrap replaces. FunctionAdapter has no right side and returns null
     * from getRight.
     */
    public Expr getLeft();

    public Expr getRight();

    /**
     * FunctionAdapter always answers false; FractionAdapter tests its exponent.
     */
    public boolean isConstant();
}
