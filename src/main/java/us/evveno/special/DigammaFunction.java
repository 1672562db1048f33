package us.evveno.special;

import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.function.DelegatingExpr;
import us.evveno.expr.function.Expr;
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
		} else {
			double res = b.a.a.a.c.a_2.b(val);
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
