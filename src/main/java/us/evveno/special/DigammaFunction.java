package us.evveno.special;

import org.apache.commons.math3.special.Gamma;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public class DigammaFunction extends DelegatingExpr {

	public DigammaFunction(Expr argument) {
		super("digamma", argument);
	}

	public DigammaFunction(Expr argument, ExprInfo info) {
		super("digamma", argument, info);
	}

	/**
	 * Converts to double first, so exact arguments lose precision; the result is always a
	 * RealNumber.
	 */
	@Override
	protected NumericValue transformValue(NumericValue arg) {
		double val = NumberConversions.toDouble(arg);
		RealNumber result;
		// very large negative arguments give NaN
		if (val < -100000) {
			result = new RealNumber(Double.NaN);
		} else if (val < 0) {
			// Reflection psi(x) = psi(1-x) - pi/tan(pi x) for negative x, whose steps down to the
			// library's range would overflow the stack. tan has period 1, so only the fraction of x
			// is used; the poles at 0, -1, -2, ... give -infinity, as the library does.
			double frac = val - Math.floor(val);
			double res = frac == 0 ? Double.NEGATIVE_INFINITY
					: Gamma.digamma(1 - val) - Math.PI / Math.tan(Math.PI * frac);
			result = new RealNumber(res);
		} else {
			double res = Gamma.digamma(val);
			result = new RealNumber(res);
		}
		return result;
	}

	/**
	 * Digamma has no expression form here, so this always throws EvalException.
	 */
	@Override
	protected Expr transformExpr(Expr arg) throws EvalException {
		throw new EvalException();
	}

	/**
	 * No pole handling: the limit is evaluated directly at its value, unlike GammaFunction.
	 */
	@Override
	protected LimitValue evaluateWith(LimitValue limit, LimitPoint point) {
		return new LimitValue(transformValue(limit.getValue()));
	}

	@Override
	protected Expr rebuild(Expr arg) {
		return new DigammaFunction(arg);
	}

	@Override
	protected Expr rebuildWith(Expr arg) {
		return new DigammaFunction(arg);
	}
}
