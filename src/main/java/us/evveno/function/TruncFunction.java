/*
 * Truncates an argument toward zero through a shared RoundingFunction. It corrects one-sided
 * limits at nonzero integers, where truncation jumps.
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

public class TruncFunction extends DelegatingExpr {
	public static final RoundingFunction rounder = new RoundingFunction() {
		@Override
		public BigInteger roundToInteger(BigDecimal v) {
			return v.setScale(0, RoundingMode.DOWN).toBigInteger();
		}

		// BigInteger division already truncates toward zero, so the quotient is used as it is:
		// -7/2 gives -3.
		@Override
		public BigInteger divideRounded(BigInteger a, BigInteger b) {
			return a.divideAndRemainder(b)[0];
		}
	};

	public TruncFunction(Expr argument) {
		super("trunc", argument);
	}

	public TruncFunction(Expr argument, ExprInfo info) {
		super("trunc", argument, info);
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
		// at an integer the one-sided limit depends on the side of approach
		if (NumberConversions.isInteger(y)) {
			// From the left, a positive integer y is approached from below and truncates to y-1,
			// so 2 gives 1. From the right, a negative y truncates to y+1, so -2 gives -1. At zero
			// both sides truncate to 0.
			if (y.sign() > 0) {
				if (!x0.isRight()) {
					NumericValue y_right = y.subtract(IntValue.ONE);
					return new LimitValue(transformValue(y_right));
				}
			} else if (y.sign() < 0) {
				if (x0.isRight()) {
					NumericValue y_left = y.add(IntValue.ONE);
					return new LimitValue(transformValue(y_left));
				}
			}
		}
		return new LimitValue(transformValue(y));
	}

	@Override
	protected Expr rebuild(Expr x) {
		// A numeric argument is truncated at once instead of being wrapped in a new node.
		return x instanceof NumericValue ? transformValue((NumericValue) x) : new TruncFunction(x);
	}

	@Override
	protected Expr rebuildWith(Expr x) {
		return new TruncFunction(x);
	}
}
