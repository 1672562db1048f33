/*
 * Implements the <= relation on real values through the Comparison evaluation path. A non-positive
 * difference or a non-positive compareReal result yields TRUE, and non-real values raise
 * EvalException.
 */
package us.evveno.expr;

import us.evveno.a.number.BooleanConstant;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.display.FractionInfo;

public class LessOrEqual extends Comparison {
	public LessOrEqual(us.evveno.function.Expr n1, us.evveno.function.Expr n2) {
		super(n1, n2);
	}

	public LessOrEqual(us.evveno.function.Expr n1, us.evveno.function.Expr n2, FractionInfo fractionInfo) {
		super(n1, n2, fractionInfo);
	}

	@Override
	public String getOperator() {
		return "<=";
	}

	@Override
	protected BooleanConstant evaluateBinary(NumericValue n1, NumericValue n2) throws EvalException {
		if (n1 instanceof RealValue && n2 instanceof RealValue) {
			return ((RealValue)n1).compareReal((RealValue)n2) <= 0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
		}
		throw new EvalException("Not real value");
	}

	@Override
	protected BooleanConstant evaluateUnary(NumericValue diff) throws EvalException {
		if (diff instanceof RealValue) {
			// With left 2 and right 3 the difference -1 has sign -1, giving TRUE. An exact tie
			// gives sign 0 and also TRUE.
			return diff.sign() <= 0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
		}
		throw new EvalException("Not real value");
	}

	@Override
	protected Proposition combine(us.evveno.function.Expr n1, us.evveno.function.Expr n2) throws EvalException {
		// Two real constants are folded to a BooleanConstant during normalization.
		if (n1 instanceof RealValue && n2 instanceof RealValue) {
			return evaluateBinary((RealValue)n1, (RealValue)n2);
		}
		// Otherwise the relation stays symbolic as a new LessOrEqual over the simplified operands.
		return new LessOrEqual(n1, n2);
	}

	@Override
	protected Comparison withOperands(us.evveno.function.Expr n1, us.evveno.function.Expr n2) {
		return new LessOrEqual(n1, n2);
	}

	@Override
	public int getSeries() {
		return 100;
	}
}
