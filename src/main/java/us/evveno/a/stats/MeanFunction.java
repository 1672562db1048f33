package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.function.Expr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class MeanFunction extends AggregateFunction {

	public MeanFunction(List<Expr> arguments, boolean isMean) {
		super(isMean ? "mean" : "avg", arguments);
	}

	public MeanFunction(List<Expr> arguments, boolean isMean, ExprInfo info) {
		super(isMean ? "mean" : "avg", arguments, info);
	}

	protected NumericValue evaluate(List<RealValue> values) {
		return average(values);
	}

	/**
	 * Needs at least one value, because get(0) throws on an empty list. Folds each later value
	 * into the first with add, then divides by the count.
	 */
	protected static RealValue average(List<RealValue> values) {
		RealValue result = values.get(0);
		int size = values.size();
		for (int i = 1; i < size; i++) {
			result = result.add(values.get(i));
		}
		return result.divide(new IntValue(size));
	}

	protected AggregateFunction withArguments(List<Expr> arguments) {
		return new MeanFunction(arguments, "mean".equals(name));
	}
}
