/*
 * Standard deviation over the flattened real argument values, found as the square root of the
 * variance that Variance.computeVariance returns. The sample flag picks both the function name and
 * the divisor, and rebuilt copies keep it.
 */
package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.function.Expr;
import us.evveno.function.SqrtFunction;

////////////////////////////////////////////////////////////////////////////////
//
//  Class:        StandardDeviation
//
//  Description:  sqrt(Sum((x - xBar) ^2) / (N-1)), or / N for the population
//
////////////////////////////////////////////////////////////////////////////////

public class StandardDeviation extends AggregateFunction {

    /**
     * True selects the sample form, dividing by N-1; false selects the population form, dividing
     * by N.
     */
    private boolean sample;

    /**
     * Constructor.
     */
    public StandardDeviation(List<Expr> arguments, boolean sample) {
        super(sample ? "stdev" : "stdevp", arguments);
        this.sample = sample;
    }

    /**
     * Constructor.
     */
    public StandardDeviation(List<Expr> arguments, boolean sample, ExprInfo exprInfo) {
        super(sample ? "stdev" : "stdevp", arguments, exprInfo);
        this.sample = sample;
    }

    @Override
    protected NumericValue evaluate(List<RealValue> values) throws EvalException {
        SqrtFunction sqrtFunction;
        RealValue variance;

        // For values 2 and 4 the squared deviations sum to 2, so the sample variance is 2 and the
        // result is sqrt(2) ≈ 1.414; the population variance is 1, giving 1.
        variance = Variance.computeVariance(values, sample);
        sqrtFunction = new SqrtFunction(variance);
        return sqrtFunction.evaluateRelation((CalcContext) null);
    }

    protected StandardDeviation copyWith(List<Expr> arguments) {
        // The copy keeps the sample flag but not the ExprInfo.
        return new StandardDeviation(arguments, sample);
    }

    @Override
    protected AggregateFunction withArguments(List arguments) {
        return copyWith(arguments);
    }

}
