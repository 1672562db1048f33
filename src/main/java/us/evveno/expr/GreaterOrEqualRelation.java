package us.evveno.expr;

import us.evveno.display.FractionInfo;
import us.evveno.expr.function.NumericExpr;
import us.evveno.a.number.BooleanConstant;
import us.evveno.a.number.NumericValue;
import us.evveno.expr.number.RealNumber;

/*
 * Relation on real numbers
 */
public class GreaterOrEqualRelation extends Comparison {
    public GreaterOrEqualRelation(NumericExpr left, NumericExpr right) {
        super(left, right);
    }

    public GreaterOrEqualRelation(NumericExpr left, NumericExpr right, FractionInfo formula) {
        super(left, right, formula);
    }

    public String symbol() {
        return ">=";
    }

    /**
     * Series 100, above EqualsRelation's 90.
     */
    public int getSeries() {
        return 100;
    }

    protected BooleanConstant evaluateBinary(NumericValue a, NumericValue b) throws EvalException {
        // Only reals are ordered; any other value throws EvalException instead of giving FALSE.
        if (a instanceof RealNumber && b instanceof RealNumber) {
            return ((RealNumber) a).compareReal((RealNumber) b) >= 0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
        } else {
            throw new EvalException("Not real value");
        }
    }

    protected BooleanConstant evaluateUnary(NumericValue a) throws EvalException {
        if (a instanceof RealNumber) {
            // A zero sign counts as true, unlike GreaterThanRelation.
            return a.sign() >= 0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
        } else {
            throw new EvalException("Not real value");
        }
    }

    protected Proposition combine(NumericExpr left, NumericExpr right) throws EvalException {
        // Folds to a constant only when both sides are literal reals; otherwise stays symbolic,
        // without formula info.
        if (left instanceof RealNumber && right instanceof RealNumber) {
            return evaluateBinary(((RealNumber) left), ((RealNumber) right));
        } else {
            return new GreaterOrEqualRelation(left, right);
        }
    }

    protected Comparison withOperands(NumericExpr left, NumericExpr right) {
        return new GreaterOrEqualRelation(left, right);
    }
}
