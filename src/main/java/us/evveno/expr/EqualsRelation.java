/*
 * Equality comparison at series 90 that decides two values against each other, or one value
 * against zero, giving TRUE or FALSE constants; symbolic operands that are already equivalent
 * collapse straight to TRUE.
 */
package us.evveno.expr;

import us.evveno.display.FractionInfo;
import us.evveno.a.number.BooleanConstant;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

/*
 * Equivalent expressions
 */
public class EqualsRelation extends Comparison {
    public EqualsRelation(us.evveno.function.Expr left, us.evveno.function.Expr right) {
        super(left, right);
    }

    public EqualsRelation(us.evveno.function.Expr left, us.evveno.function.Expr right, FractionInfo formula) {
        super(left, right, formula);
    }

    public String getOperator() {
        return "=";
    }

    public int getSeries() {
        return 90;
    }

    protected BooleanConstant evaluateBinary(NumericValue a, NumericValue b) throws EvalException {
        // Two reals are equal when compareReal returns 0; any other pairing of values falls back
        // to isSimilar.
        if (a instanceof RealValue && b instanceof RealValue) {
            return ((RealValue) a).compareReal((RealValue) b) == 0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
        } else {
            return a.isSimilar(b) ? BooleanConstant.TRUE : BooleanConstant.FALSE;
        }
    }

    protected BooleanConstant evaluateUnary(NumericValue a) {
        return NumberConversions.isZero((us.evveno.function.Expr) a) ? BooleanConstant.TRUE : BooleanConstant.FALSE;
    }

    protected Proposition combine(us.evveno.function.Expr left, us.evveno.function.Expr right) {
        // Equivalent operands, such as x and x, give TRUE without evaluating anything; otherwise a
        // fresh relation is kept, without the original FractionInfo.
        if (left.isEquivalent(right)) {
            return BooleanConstant.TRUE;
        } else {
            return new EqualsRelation(left, right);
        }
    }

    protected Comparison withOperands(us.evveno.function.Expr left, us.evveno.function.Expr right) {
        // Builds the relation without FractionInfo.
        return new EqualsRelation(left, right);
    }
}
