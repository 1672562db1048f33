/*
 * Equality proposition printed as "=" at series 20, the same level as ApproxOperator. evaluate
 * returns what evaluateRelation yields, isNumeric returns what normalize produces, and create
 * rebuilds an EqualOperator around new operands.
 */
package us.evveno.expr;

import us.evveno.a.number.BooleanConstant;

public class EqualOperator extends BooleanOperation {
    public EqualOperator(Expr left, Expr right) {
        super(left, right);
    }

    public String getOperator() {
        return "=";
    }

    public int getSeries() {
        return 20;
    }

    protected Proposition create(Expr left, Expr right) {
        return new EqualOperator(left, right);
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
