/*
 * Wraps an expression as dec(...) and converts numeric results to decimal precision through
 * NumberConversions.withPrecision. When the node is rebuilt, a numeric child is converted at once;
 * any other child stays wrapped, so conversion happens on evaluation.
 */
package us.evveno.function;

import us.evveno.display.ExprInfo;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;
import us.evveno.settings.Format;

public class DecimalFunction extends DelegatingExpr {
	public DecimalFunction(Expr value) {
		super("dec", value);
	}

	public DecimalFunction(Expr value, ExprInfo source) {
		super("dec", value, source);
	}

	@Override
	protected NumericValue transformValue(NumericValue value) {
		return NumberConversions.withPrecision(value, Format.DECIMAL);
	}

	@Override
	protected Expr transformExpr(Expr value) {
		if (value instanceof NumericValue) {
			return transformValue((NumericValue) value);
		} else {
			return new DecimalFunction(value);
		}
	}
	
	@Override
	protected LimitValue evaluateWith(LimitValue value, LimitPoint point) {
		return new LimitValue(transformValue(value.getValue()));
	}

	@Override
	protected Expr rebuild(Expr child) {
		if (child instanceof NumericValue) {
			return transformValue((NumericValue) child);
		} else {
			return new DecimalFunction(child);
		}
	}

	@Override
	protected Expr rebuildWith(Expr child) {
		// Always wraps, even a number, so a caller that rebuilds around a fresh variable gets a
		// symbolic node it can differentiate.
		return new DecimalFunction(child);
	}
}
