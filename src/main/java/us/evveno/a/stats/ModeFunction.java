/*
 * Returns the single most frequent of the gathered values as "mode". Occurrences are counted in a
 * TreeMap, so values are grouped by their ordering rather than by equals. The entries with the
 * highest count are then checked so that exactly one remains.
 */
package us.evveno.a.stats;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class ModeFunction extends AggregateFunction {

	public ModeFunction(List<Expr> arguments) {
		super("mode", arguments);
	}

	public ModeFunction(List<Expr> arguments, ExprInfo info) {
		super("mode", arguments, info);
	}

	protected NumericValue evaluate(List<RealValue> values) throws EvalException {
		NumericValue result;
		int size = values.size();
		if (size == 0) {
			throw new EvalException("Empty");
		}
		if (size == 1) {
			result = values.get(0);
		} else {
			Map<RealValue, Integer> countMap = new TreeMap<RealValue, Integer>();
			// Tracks the highest count seen so far. count is the value before this occurrence, so
			// count + 1 is the new count. Example: [1, 2, 2, 3] yields counts 1, 2 and 1 with
			// maxCount 2, so the mode is 2.
			int maxCount = 1;
			for (RealValue value : values) {
				Integer count = countMap.get(value);
				if (count == null) {
					countMap.put(value, 1);
				} else{
					countMap.put(value, count + 1);
					if (count >= maxCount) {
						maxCount = count + 1;
					}
				}
			}

			// more than one value with the highest count has no single mode
			RealValue mode = null;
			// When all values differ, each has count 1 and the second entry already fails, as with
			// [1, 2]. A tie such as [1, 1, 2, 2] fails the same way.
			for (Map.Entry<RealValue, Integer> entry : countMap.entrySet()) {
				if (entry.getValue().intValue() == maxCount) {
					if (mode == null) {
						mode = entry.getKey();
					} else {
						throw new EvalException("Duplicate");						
					}
				}
			}
			result = mode;
		}
		return result;
	}

	protected ModeFunction withArguments(List<Expr> arguments) {
		return new ModeFunction(arguments);
	}
}
