/*
 * Wraps the gamma function as a one-argument expression named "gamma". Numeric values are computed
 * with Commons Math Gamma.gamma on a double. evaluateWith returns signed infinities at the poles
 * 0, -1, -2, ..., with the sign depending on the side of approach. transformExpr builds a product
 * of digamma and this node.
 */
package us.evveno.special;

import java.math.BigInteger;

import org.apache.commons.math3.special.Gamma;
import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.function.DelegatingExpr;
import us.evveno.function.Expr;
import us.evveno.function.Product;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public class GammaFunction extends DelegatingExpr {

	public GammaFunction(Expr argument) {
		super("gamma", argument);
	}

	public GammaFunction(Expr argument, ExprInfo info) {
		super("gamma", argument, info);
	}

	protected NumericValue transformValue(NumericValue arg) {
		double val = NumberConversions.toDouble(arg);
		// The value is converted to double first, so exact values are rounded before gamma is
		// computed.
		double res = Gamma.gamma(val);
		return new RealNumber(res);
	}

	protected Expr transformExpr(Expr arg) {
		// Follows gamma' = gamma · digamma: the digamma of the argument times this node, then
		// multiplied by arg unless arg is one.
		Expr result = new Product(new DigammaFunction(argument), this);
		if (!NumberConversions.isOne(arg)) {
			result = new Product(result, arg);
		}
		return result;
	}

	protected LimitValue evaluateWith(LimitValue limit,
			LimitPoint point) throws EvalException {
		NumericValue val = limit.getValue();
		// Only finite integer points need special care, since gamma has poles at 0 and at each
		// negative integer. Positive integers and all other points fall through to the numeric
		// value.
		if (limit.isFinite() && NumberConversions.isInteger(val)) {
			int valSign = val.sign();
			// At 0, gamma tends to +∞ from the right and to -∞ from the left.
			if (valSign == 0) {
				return ( point.isRight() ? 
						LimitValue.POSITIVE_INFINITY : LimitValue.NEGATIVE_INFINITY );
			} else if (valSign < 0) {
				BigInteger valInt = NumberConversions.toInteger(val).bigIntegerValue();
				// Near a negative integer the sign alternates. An odd one such as -1 gives -∞ from
				// the right and +∞ from the left; an even one such as -2 gives the reverse.
				// testBit(0) also detects oddness for negative BigIntegers.
				if (valInt.testBit(0)) {
					return ( point.isRight() ? 
							LimitValue.NEGATIVE_INFINITY : LimitValue.POSITIVE_INFINITY );
				} else {
					return ( point.isRight() ? 
							LimitValue.POSITIVE_INFINITY : LimitValue.NEGATIVE_INFINITY );
				}
			}
		}
		return new LimitValue(transformValue(val));
	}

	@Override
	protected Expr rebuild(Expr arg) {
		return new GammaFunction(arg);
	}

	@Override
	protected Expr rebuildWith(Expr arg) {
		return new GammaFunction(arg);
	}
}
