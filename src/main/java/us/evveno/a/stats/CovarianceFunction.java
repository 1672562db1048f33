/*
 * Computes the covariance of two argument lists, named "cov" for the sample form and "covp" for
 * the population form. evaluateRelation collects exactly two arguments into separate lists. It
 * passes them with the instance's flag to the static covariance, which CorrelationFunction also
 * calls. Mismatched or empty lists fail with an EvalException, which is rethrown unchanged.
 */
package us.evveno.a.stats;

import java.util.ArrayList;
import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class CovarianceFunction extends AggregateFunction {

	/**
	 * When true, the sum is divided by n - 1, otherwise by n.
	 */
	protected boolean sample;

	public CovarianceFunction(List<Expr> arguments, boolean sample) {
		super(sample ? "cov" : "covp", arguments);
		this.sample = sample;
	}

	public CovarianceFunction(List<Expr> arguments, boolean sample, ExprInfo info) {
		super(sample ? "cov" : "covp", arguments, info);
		this.sample = sample;
	}

	public NumericValue evaluateRelation(CalcContext context)
	{
		try {
			if (arguments == null || arguments.size() != 2) {
				throw new EvalException();
			}
			List<RealValue> arg1List = new ArrayList<RealValue>();
			collectValues(context, arg1List, arguments.get(0));
			List<RealValue> arg2List = new ArrayList<RealValue>();
			collectValues(context, arg2List, arguments.get(1));
			return covariance(arg1List, arg2List);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	protected NumericValue covariance(List<RealValue> arg1List, List<RealValue> arg2List) throws EvalException {
		return covariance(arg1List, arg2List, sample);
	}

	/**
	 * Pairs the lists by index and sums the products of each value's deviation from its own list's
	 * mean. Example: x = [1, 2, 3] and y = [2, 4, 6] give means 2 and 4, products 2, 0 and 2, and
	 * a sum of 4. The sample form gives 4 / 2 = 2, the population form 4 / 3.
	 */
	protected static RealValue covariance(List<RealValue> arg1List, List<RealValue> arg2List, boolean sample) throws EvalException {
		int size = arg1List.size();
		if (size != arg2List.size()) {
			throw new EvalException("Not equal size");
		}
		if (size == 0) {
			throw new EvalException("Empty");
		}
		RealValue result;
		// A single pair has population covariance zero, while the sample divisor n - 1 would be
		// zero, so that case fails instead.
		if (size == 1) {
			if (sample) {
				throw new EvalException("Empty");
			}
			result = IntValue.ZERO;
		} else {
			RealValue avg1 = MeanFunction.average(arg1List);
			RealValue avg2 = MeanFunction.average(arg2List);
			int n = arg1List.size();
			RealValue sum = IntValue.ZERO;
			for (int i = 0; i < n; i++) {
				RealValue v1 = arg1List.get(i);
				RealValue value1 = v1.subtract(avg1);
				RealValue v2 = arg2List.get(i);
				RealValue value2 = v2.subtract(avg2);
				RealValue v = value1.multiply(value2);
				sum = sum.add(v);
			}
			result = sum.divide(new IntValue(sample ? n - 1 : n));
		}
		return result;
	}

	/**
	 * Covariance needs two lists, so the one-list hook always fails.
	 */
	protected NumericValue evaluate(List<RealValue> values) throws EvalException {
		throw new EvalException("CovFunc");
	}

	protected CovarianceFunction withArguments(List<Expr> arguments) {
		return new CovarianceFunction(arguments, sample);
	}

	// rethrows checked evaluation errors without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
