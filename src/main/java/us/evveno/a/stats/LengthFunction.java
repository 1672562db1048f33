/*
 * Counts the values gathered from its arguments and returns the count as an integer, under the
 * name "length".
 */
package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.function.Expr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class LengthFunction extends AggregateFunction {

	public LengthFunction(List<Expr> arguments) {
		super("length", arguments);
	}

	public LengthFunction(List<Expr> arguments, ExprInfo info) {
		super("length", arguments, info);
	}

	/**
	 * Only the list size matters, not the values; an empty list gives 0.
	 */
	protected NumericValue evaluate(List<RealValue> values) {
		return new IntValue(values.size());
	}

	protected AggregateFunction withArguments(List<Expr> arguments) {
		return new LengthFunction(arguments);
	}
}
