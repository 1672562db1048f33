/*
 * Computes the Pearson correlation of two argument lists, named "corr" for the sample form and
 * "corrp" for the population form. evaluateRelation collects the values of exactly two arguments
 * into separate lists and passes both to correlate. correlate divides their covariance by the
 * square root of the product of their two variances. Every checked error is rethrown unchanged
 * through sneakyThrow.
 */
package us.evveno.a.stats;

import java.util.ArrayList;
import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.function.Expr;
import us.evveno.function.SqrtFunction;
import us.evveno.a.number.NumberConversions;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

public class CorrelationFunction extends AggregateFunction {

	/**
	 * Set once at construction and carried into copies by withArguments. The same flag goes to the
	 * covariance and to both variance calls, so all three use one divisor.
	 */
	private boolean sample;

	public CorrelationFunction(List<Expr> arguments, boolean sample) {
		super(sample ? "corr" : "corrp", arguments);
		this.sample = sample;
	}

	public CorrelationFunction(List<Expr> arguments, boolean sample, ExprInfo info) {
		super(sample ? "corr" : "corrp", arguments, info);
		this.sample = sample;
	}

	public NumericValue evaluateRelation(CalcContext context)
	{
		try {
			// Exactly two arguments are needed, one per variable; any other count fails before any
			// value is collected.
			if (arguments == null || arguments.size() != 2) {
				throw new EvalException();
			}
			List<RealValue> arg1List = new ArrayList<RealValue>();
			collectValues(context, arg1List, arguments.get(0));
			List<RealValue> arg2List = new ArrayList<RealValue>();
			collectValues(context, arg2List, arguments.get(1));
			return correlate(arg1List, arg2List);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	protected NumericValue correlate(List<RealValue> arg1List, List<RealValue> arg2List) throws EvalException {
		// Covariance runs first, so unequal or empty lists fail there with its messages before
		// either variance is computed.
		RealValue covar = CovarianceFunction.covariance(arg1List, arg2List, sample);
		RealValue var1 = Variance.computeVariance(arg1List, sample);
		// A zero variance would make the denominator zero, so each list's variance is checked
		// before dividing.
		if (NumberConversions.isZero(var1)) {
			throw new EvalException("Zero varience");
		}
		RealValue var2 = Variance.computeVariance(arg2List, sample);
		if (NumberConversions.isZero(var2)) {
			throw new EvalException("Zero varience");
		}
		// The square root is built as an expression over an already numeric product and evaluated
		// with no context.
		Expr denominator = new SqrtFunction(var1.multiply(var2));
		return covar.divide(denominator
				.evaluateRelation(null));
	}

	/**
	 * Correlation needs two lists, so the one-list hook always fails.
	 */
	protected NumericValue evaluate(List<RealValue> values) throws EvalException {
		throw new EvalException("CorrFunc");
	}

	protected CorrelationFunction withArguments(List<Expr> arguments) {
		return new CorrelationFunction(arguments, sample);
	}

	// rethrows checked evaluation errors without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
