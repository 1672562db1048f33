/*
 * Returns the median of the gathered values under the name "median", after sorting them by their
 * natural order.
 */
package us.evveno.a.stats;

import java.util.Collections;
import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class MedianFunction extends AggregateFunction {

	public MedianFunction(List<Expr> arguments) {
		super("median", arguments);
	}

	public MedianFunction(List<Expr> arguments, ExprInfo info) {
		super("median", arguments, info);
	}

	protected NumericValue evaluate(List<RealValue> values) throws EvalException {
		// Sorts the given list in place. Sorting an empty list is harmless, and the empty check
		// follows.
		Collections.sort(values);
		NumericValue result;
		int size = values.size();
		if (size == 0) {
			throw new EvalException("Empty");
		} else if ((size & 1) == 1) {
			result = values.get(size / 2);
		} else {
			// An even size averages the two middle elements; for example, size 4 gives n = 1, so
			// indices 1 and 2 are averaged.
			int n = size / 2 - 1;
			RealValue min = values.get(n);
			result = min.add(values.get(n + 1)).divide(IntValue.TWO);
		}
		return result;
	}

	protected MedianFunction withArguments(List<Expr> arguments) {
		return new MedianFunction(arguments);
	}
}
