/*
 * A power node that can be rebuilt around a new base while keeping the same exponent and the same
 * FractionInfo position data. wrap, toNode and toExpression each pair the given node with the
 * stored right operand. isConstant compares the exponent with the negation of IntValue.ONE.
 */
package us.evveno.display;

import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.Parenthesized;
import us.evveno.function.Power;
import us.evveno.function.PowerNode;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixUnary;
import us.evveno.expr.matrix.ScalarExpr;
import us.evveno.a.number.IntValue;

class FractionAdapter extends PowerNode implements ExprConverter {

    /**
     * Built once per class load and shared by every instance; isConstant compares exponents
     * against it.
     */
    private static final IntValue evaluator = IntValue.ONE.negateInt();

    private FractionInfo fraction;
    
    public FractionAdapter(Expr left, Expr right, FractionInfo info) {
        super(left, right);
        this.fraction = info;
    }

    @Override
    public Expr getLeft() {
        return left;
    }

    @Override
    public Expr getRight() {
        return right;
    }

    @Override
    public Expr wrap(Expr left) {
        return new PowerNode(left, right, fraction);
    }

    @Override
    public Expr toNode(DelegatingExpr delegate) {
        return new Power(delegate, right, fraction);
    }

    @Override
    public MatrixExpr toExpression(MatrixUnary delegate) {
        // The exponent is wrapped in ScalarExpr so it can sit in a matrix power next to the matrix
        // base.
        return new us.evveno.expr.matrix.Power(delegate, new ScalarExpr(right), fraction);
    }

    @Override
    public boolean isConstant() {
        // Only one layer of parentheses is removed, so ((x)) is compared as the inner
        // Parenthesized node.
        if (right instanceof Parenthesized) {
            return evaluator.isEquivalent(((Parenthesized) right).getOperand());
        }
        return evaluator.isEquivalent(right);
    }
}
