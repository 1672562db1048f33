/*
 * Returns the largest of the gathered values as "max", found by a single linear scan with
 * compareReal.
 */
package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class MaxFunction extends AggregateFunction {

	public MaxFunction(List<Expr> arguments) {
		super("max", arguments);
	}

	public MaxFunction(List<Expr> arguments, ExprInfo info) {
		super("max", arguments, info);
	}

	/**
	 * Needs at least one value, because get(0) throws on an empty list. Only a strictly larger
	 * value replaces the current maximum, so among equal values the first is returned.
	 */
	protected NumericValue evaluate(List<RealValue> values) throws EvalException {
		RealValue max = values.get(0);
		for (int i = 1; i < values.size(); i++) {
			RealValue v = values.get(i);
			if (max.compareReal(v) < 0) {
				max = v;
			}
		}
		return max;
	}

	protected AggregateFunction withArguments(List<Expr> arguments) {
		return new MaxFunction(arguments);
	}
}
