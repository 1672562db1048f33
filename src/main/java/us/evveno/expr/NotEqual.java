/*
 * Implements the <> relation, the only comparison here that also accepts non-real values. Real
 * pairs are compared with compareReal and other numeric values with isSimilar. A difference is
 * tested with NumberConversions.isZero, whatever its type.
 */
package us.evveno.expr;

import us.evveno.a.number.BooleanConstant;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.display.FractionInfo;

public class NotEqual extends Comparison {
	public NotEqual(us.evveno.function.Expr n1, us.evveno.function.Expr n2) {
		super(n1, n2);
	}

	public NotEqual(us.evveno.function.Expr n1, us.evveno.function.Expr n2, FractionInfo fractionInfo) {
		super(n1, n2, fractionInfo);
	}

	@Override
	public String getOperator() {
		return "<>";
	}

	@Override
	protected BooleanConstant evaluateBinary(NumericValue n1, NumericValue n2) throws EvalException {
		if (n1 instanceof RealValue && n2 instanceof RealValue) {
			return ((RealValue)n1).compareReal((RealValue)n2) == 0 ? BooleanConstant.FALSE : BooleanConstant.TRUE;
		}

		// Non-real values fall back to isSimilar, so values judged similar count as equal and give
		// FALSE.
		return n1.isSimilar(n2) ? BooleanConstant.FALSE : BooleanConstant.TRUE;
	}

	@Override
	protected BooleanConstant evaluateUnary(NumericValue diff) {
		// No real-value check is made here, so any zero difference, real or not, gives FALSE.
		return NumberConversions.isZero(diff) ? BooleanConstant.FALSE : BooleanConstant.TRUE;
	}

	@Override
	protected Proposition combine(us.evveno.function.Expr n1, us.evveno.function.Expr n2) throws EvalException {
		if (n1 instanceof NumericValue && n2 instanceof NumericValue) {
			return evaluateBinary((NumericValue)n1, (NumericValue)n2);
		}
		// Equivalent symbolic operands fold to FALSE without evaluation. Otherwise the relation
		// stays symbolic.
		boolean similar = n1.isEquivalent(n2);
		if (similar) {
			return BooleanConstant.FALSE;
		}
		return new NotEqual(n1, n2);
	}

	@Override
	protected Comparison withOperands(us.evveno.function.Expr n1, us.evveno.function.Expr n2) {
		return new NotEqual(n1, n2);
	}

	@Override
	public int getSeries() {
		return 90;
	}
}
