/*
 * Applies the ceiling to an argument. Numeric rounding goes to a shared RoundingFunction that
 * rounds toward positive infinity, and one-sided limits at integers get an adjustment.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import us.evveno.expr.EvalException;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.display.ExprInfo;

public class CeilFunction extends DelegatingExpr {
	public static final RoundingFunction rounder = new RoundingFunction() {
		@Override
		public BigInteger roundToInteger(BigDecimal v) {
			return v.setScale(0, RoundingMode.CEILING).toBigInteger();
		}

		// BigInteger division truncates toward zero and the remainder takes the sign of a. With a
		// positive divisor, only a positive remainder needs a step up: 7/2 gives 3 remainder 1, so
		// 4, while -7/2 gives -3 remainder -1, which is already the ceiling.
		@Override
		public BigInteger divideRounded(BigInteger a, BigInteger b) {
			BigInteger[] q = a.divideAndRemainder(b);
			BigInteger y = q[0];
			if (q[1].signum() > 0) {
				y = y.add(BigInteger.ONE);
			}
			return y;
		}
	};

	public CeilFunction(Expr argument) {
		super("ceil", argument);
	}

	public CeilFunction(Expr argument, ExprInfo info) {
		super("ceil", argument, info);
	}

	@Override
	protected NumericValue transformValue(NumericValue v) {
		return rounder.mapTerm(v);
	}

	@Override
	protected Expr transformExpr(Expr v) throws EvalException {
		if (NumberConversions.isZero(v)) {
			return IntValue.ZERO;
		}
		throw new EvalException("Cannot derive");
	}

	@Override
	protected LimitValue evaluateWith(LimitValue v, LimitPoint x0) {
		NumericValue y = v.getValue();
		// Approached from the right, an integer limit value y has ceiling y+1, because values just
		// above 2 round up to 3.
		if (x0.isRight() && NumberConversions.isInteger(y)) {
			NumericValue y_left = y.add(IntValue.ONE);
			return new LimitValue(transformValue(y_left));
		}
		return new LimitValue(transformValue(y));
	}

	@Override
	protected Expr rebuild(Expr x) {
		return x instanceof NumericValue ? transformValue((NumericValue) x) : new CeilFunction(x);
	}

	@Override
	protected Expr rebuildWith(Expr x) {
		return new CeilFunction(x);
	}
}
