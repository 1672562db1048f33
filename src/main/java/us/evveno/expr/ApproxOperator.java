/*
 * Approximate-equality proposition printed with the "≈" symbol at series 20, the same level as
 * EqualOperator and above ArrowOperator's 10. evaluate returns what evaluateRelation yields, and
 * isNumeric returns what normalize produces rather than the operator itself.
 */
package us.evveno.expr;

import us.evveno.a.number.BooleanConstant;

public class ApproxOperator extends BooleanOperation {
    public ApproxOperator(Expr left, Expr right) {
        super(left, right);
    }

    public String getOperator() {
        return "\u2248";
    }

    public int getSeries() {
        return 20;
    }

    protected Proposition create(Expr left, Expr right) {
        return new ApproxOperator(left, right);
    }

    public Function evaluate(CalcContext ctx) {
        return evaluateRelation(ctx);
    }

    public BooleanConstant evaluateRelation(CalcContext ctx) {
        return null;
    }

    public Proposition normalize() {
        return null;
    }

    @Override
    public Expr isNumeric() {
        return normalize();
    }
}
