/*
 * Wraps the logarithm of the gamma function as "lngamma", computing numbers with Commons Math
 * Gamma.logGamma on a double. transformExpr builds a digamma expression, and evaluateWith treats
 * only zero approached from the right as a special case.
 */
package us.evveno.special;

import org.apache.commons.math3.special.Gamma;
import us.evveno.display.ExprInfo;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.Product;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public class LnGammaFunction extends DelegatingExpr {

	public LnGammaFunction(Expr argument) {
		super("lngamma", argument);
	}

	public LnGammaFunction(Expr argument, ExprInfo info) {
		super("lngamma", argument, info);
	}

	protected NumericValue transformValue(NumericValue arg) {
		double val = NumberConversions.toDouble(arg);
		// The value is converted to double first, so exact values are rounded before the logarithm
		// is computed.
		double res = Gamma.logGamma(val);
		return new RealNumber(res);
	}

	protected Expr transformExpr(Expr arg) {
		// Uses (ln gamma)' = digamma: the digamma of the argument, multiplied by arg unless arg is
		// one, so a unit factor is left out.
		Expr result = new DigammaFunction(argument);
		if (!NumberConversions.isOne(arg)) {
			result = new Product(result, arg);
		}
		return result;
	}

	/**
	 * At zero from the right gamma tends to positive infinity, and so does its logarithm. Other
	 * points go to the numeric routine, which gives NaN for zero and below.
	 */
	protected LimitValue evaluateWith(LimitValue limit,
			LimitPoint point) {
		NumericValue val = limit.getValue();
		if (NumberConversions.isZero(val) && point.isRight()) {
			return LimitValue.POSITIVE_INFINITY;
		}
		return new LimitValue(transformValue(val));
	}

	@Override
	protected Expr rebuild(Expr arg) {
		return new LnGammaFunction(arg);
	}

	@Override
	protected Expr rebuildWith(Expr arg) {
		return new LnGammaFunction(arg);
	}
}
