/*
 * Returns the smallest of the gathered values as "min", found by a single linear scan with
 * compareReal.
 */
package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class MinFunction extends AggregateFunction {

	public MinFunction(List<Expr> arguments) {
		super("min", arguments);
	}

	public MinFunction(List<Expr> arguments, ExprInfo info) {
		super("min", arguments, info);
	}

	/**
	 * Needs at least one value, because get(0) throws on an empty list. Only a strictly smaller
	 * value replaces the current minimum, so among equal values the first is returned.
	 */
	protected NumericValue evaluate(List<RealValue> values) throws EvalException {
		RealValue min = values.get(0);
		for (int i = 1; i < values.size(); i++) {
			RealValue v = values.get(i);
			if (min.compareReal(v) > 0) {
				min = v;
			}
		}
		return min;
	}

	protected MinFunction withArguments(List<Expr> arguments) {
		return new MinFunction(arguments);
	}
}
