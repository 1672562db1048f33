/*
 * Non-strict greater-or-equal relation at series 100, defined only on real values: mixed or
 * non-real operands raise EvalException. The unary form tests the sign of one value, and combine
 * folds two real operands into a constant while keeping anything else symbolic.
 */
package us.evveno.expr;

import us.evveno.display.FractionInfo;
import us.evveno.a.number.BooleanConstant;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

/*
 * Relation on real numbers
 */
public class GreaterOrEqualRelation extends Comparison {
    public GreaterOrEqualRelation(us.evveno.function.Expr left, us.evveno.function.Expr right) {
        super(left, right);
    }

    public GreaterOrEqualRelation(us.evveno.function.Expr left, us.evveno.function.Expr right, FractionInfo formula) {
        super(left, right, formula);
    }

    public String getOperator() {
        return ">=";
    }

    public int getSeries() {
        return 100;
    }

    protected BooleanConstant evaluateBinary(NumericValue a, NumericValue b) throws EvalException {
        if (a instanceof RealValue && b instanceof RealValue) {
            // Equal reals count as true here: comparing 2 with 2 gives 0, which passes ">= 0",
            // whereas GreaterThanRelation yields FALSE for the same pair.
            return ((RealValue) a).compareReal((RealValue) b) >= 0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
        } else {
            throw new EvalException("Not real value");
        }
    }

    protected BooleanConstant evaluateUnary(NumericValue a) throws EvalException {
        if (a instanceof RealValue) {
            // Zero passes, so a value of 0 gives TRUE.
            return a.sign() >= 0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
        } else {
            throw new EvalException("Not real value");
        }
    }

    protected Proposition combine(us.evveno.function.Expr left, us.evveno.function.Expr right) throws EvalException {
        // Both operands must already be RealValue instances: 3 and 2 fold to TRUE, while x and 2
        // stay as a new relation built without FractionInfo.
        if (left instanceof RealValue && right instanceof RealValue) {
            return evaluateBinary(((RealValue) left), ((RealValue) right));
        } else {
            return new GreaterOrEqualRelation(left, right);
        }
    }

    protected Comparison withOperands(us.evveno.function.Expr left, us.evveno.function.Expr right) {
        return new GreaterOrEqualRelation(left, right);
    }
}
