/*
 * Binary proposition printed as "->" at series 10, below the series-20 "=" and "≈" operators.
 * normalize returns the operator itself, so isNumeric does too, and evaluate hands back whatever
 * evaluateRelation yields.
 */
package us.evveno.expr;

import us.evveno.a.number.BooleanConstant;

public class ArrowOperator extends BooleanOperation {
    public ArrowOperator(Expr left, Expr right) {
        super(left, right);
    }

    public String getOperator() {
        return "->";
    }

    public int getSeries() {
        return 10;
    }

    protected Proposition create(Expr left, Expr right) {
        return new ArrowOperator(left, right);
    }

    public Function evaluate(CalcContext ctx) {
        return evaluateRelation(ctx);
    }

    public BooleanConstant evaluateRelation(CalcContext ctx) {
        return null;
    }

    public Proposition normalize() {
        return this;
    }

    @Override
    public Expr isNumeric() {
        return normalize();
    }
}
