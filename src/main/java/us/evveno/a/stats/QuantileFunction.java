/*
 * Computes a quantile, named "quantile", of the first argument's values at a fraction given by the
 * second argument. evaluateRelation collects the first argument into a list but evaluates the
 * second directly, and the second must be a real value. quantile checks that the fraction lies in
 * 0..1 and sorts the list in place. It then interpolates between the sorted values around position
 * fraction × (n - 1).
 */
package us.evveno.a.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealNumber;
import us.evveno.a.number.RealValue;

public class QuantileFunction extends AggregateFunction {

	public QuantileFunction(List<Expr> arguments) {
		super("quantile", arguments);
	}

	public QuantileFunction(List<Expr> arguments, ExprInfo info) {
		super("quantile", arguments, info);
	}

	public NumericValue evaluateRelation(CalcContext context)
	{
		try {
			// Exactly two arguments are expected: the data and the fraction.
			if (arguments == null || arguments.size() != 2) {
				throw new EvalException();
			}
			List<RealValue> arg1List = new ArrayList<RealValue>();
			collectValues(context, arg1List, arguments.get(0));

			NumericValue arg2 = arguments.get(1).evaluateRelation(context);
			if (!(arg2 instanceof RealValue)) {
				throw new EvalException();
			}
			return quantile(arg1List, (RealValue) arg2);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	protected NumericValue quantile(List<RealValue> arg1List, RealValue arg2) throws EvalException {
		int size = arg1List.size();
		if (size == 0) {
			throw new EvalException("Empty");
		}
		// Keeping the fraction within [0, 1] keeps the computed position inside the list.
		if (arg2.sign() < 0) {
			throw new EvalException("Negative");
		}
		if (arg2.compareReal(IntValue.ONE) > 0) {
			throw new EvalException("Greater than 1");
		}
		Collections.sort(arg1List);
		// From here on, size holds the last index, n - 1.
		--size;
		// interpolates linearly between the neighbouring sorted values
		double p = NumberConversions.toDouble(arg2.multiply(new IntValue(size)));
		NumericValue result;
		// Truncation gives the lower index. A non-whole p is below size, so n + 1 stays in range.
		// Example: with 5 values and fraction 0.3, p = 1.2 and n = 1, giving v[1] + (v[2] - v[1])
		// × 0.2. Fraction 1 gives p = 4, which is v[4].
		int n = (int) p;
		if (n == p) {
			result = arg1List.get(n);
		} else {
			RealValue min = arg1List.get(n);
			RealValue factor = arg1List.get(n + 1).subtract(min);
			result = min.add(factor.multiply(new RealNumber(p - n)));
		}
		return result;
	}

	/**
	 * A quantile needs a list and a fraction, so the one-list hook always fails.
	 */
	protected NumericValue evaluate(List<RealValue> values) throws EvalException {
		throw new EvalException("CovFunc");
	}

	protected QuantileFunction withArguments(List<Expr> arguments) {
		return new QuantileFunction(arguments);
	}

	// rethrows checked evaluation errors without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
