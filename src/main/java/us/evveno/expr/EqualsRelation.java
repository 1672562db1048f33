package us.evveno.expr;

import us.evveno.display.FractionInfo;
import us.evveno.expr.function.NumericExpr;
import us.evveno.a.number.BooleanConstant;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.expr.number.RealNumber;

/*
 * Equivalent expressions
 */
public class EqualsRelation extends Comparison {
    public EqualsRelation(NumericExpr left, NumericExpr right) {
        super(left, right);
    }

    public EqualsRelation(NumericExpr left, NumericExpr right, FractionInfo formula) {
        super(left, right, formula);
    }

    public String symbol() {
        return "=";
    }

    public int getSeries() {
        return 90;
    }

    /**
     * Reals go through compareReal, so numerically equal reals in different forms count as equal;
     * other values fall back to isSimilar.
     */
    protected BooleanConstant evaluateBinary(NumericValue a, NumericValue b) throws EvalException {
        if (a instanceof RealNumber && b instanceof RealNumber) {
            return ((RealNumber) a).compareReal((RealNumber) b) == 0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
        } else {
            return a.isSimilar(b) ? BooleanConstant.TRUE : BooleanConstant.FALSE;
        }
    }

    protected BooleanConstant evaluateUnary(NumericValue a) {
        // Single-value form is true only when that value is zero.
        return NumberConversions.isZero((NumericExpr) a) ? BooleanConstant.TRUE : BooleanConstant.FALSE;
    }

    protected Proposition combine(NumericExpr left, NumericExpr right) {
        // Structurally equivalent sides fold to TRUE; otherwise a new relation is built without
        // formula info.
        if (left.isEquivalent(right)) {
            return BooleanConstant.TRUE;
        } else {
            return new EqualsRelation(left, right);
        }
    }

    protected Comparison withOperands(NumericExpr left, NumericExpr right) {
        return new EqualsRelation(left, right);
    }
}
