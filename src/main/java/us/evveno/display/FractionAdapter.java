package us.evveno.display;

import us.evveno.function.DelegatingExpr;
import us.evveno.expr.function.Expr;
import us.evveno.function.Parenthesized;
import us.evveno.expr.function.Power;
import us.evveno.function.PowerNode;
import us.evveno.expr.matrix.MatrixExpr;
import us.evveno.expr.matrix.MatrixPower;
import us.evveno.expr.matrix.MatrixUnary;
import us.evveno.expr.matrix.ScalarExpr;
import us.evveno.a.number.IntValue;

class FractionAdapter extends PowerNode implements ExprConverter {

    /**
     * Built once and shared by all instances.
     */
    private static final IntValue evaluator = IntValue.ONE.getArgument();

    private FractionInfo fraction;
    
    public FractionAdapter(Expr left, Expr right, FractionInfo info) {
        super(left, right);
        this.fraction = info;
    }

    @Override
    public Expr getLeft() {
        return base;
    }

    @Override
    public Expr getRight() {
        return exponent;
    }

    /**
     * Replaces only the base; the exponent and fraction info carry over.
     */
    @Override
    public Expr wrap(Expr left) {
        return new PowerNode(left, exponent, fraction);
    }

    @Override
    public Expr toNode(DelegatingExpr delegate) {
        return new Power(delegate, exponent, fraction);
    }

    @Override
    public MatrixExpr toExpression(MatrixUnary delegate) {
        return new MatrixPower(delegate, new ScalarExpr(exponent), fraction);
    }

    @Override
    public boolean isConstant() {
        // One level of parentheses is removed first, so "(x)" and "x" are tested alike, while
        // "((x))" still keeps one level.
        if (exponent instanceof Parenthesized) {
            return evaluator.matches(((Parenthesized) exponent).getInner());
        }
        return evaluator.matches(exponent);
    }
}
