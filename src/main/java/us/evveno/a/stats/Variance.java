/*
 * Sample or population variance of the flattened real argument values. computeVariance holds the
 * arithmetic and is static, so StandardDeviation calls it and takes the square root of its result.
 * The sample flag picks divisor N-1 or N and the function name.
 */
package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.function.Expr;

////////////////////////////////////////////////////////////////////////////////
//
//  Class:        Variance
//
//  Description:  Sum((x - avg(x)) ^2) / (N-1), or / N for the population
//
////////////////////////////////////////////////////////////////////////////////

public class Variance extends AggregateFunction {

    private boolean sample;

    /**
     * Constructor.
     */
    public Variance(List<Expr> arguments, boolean sample) {
        super(sample ? "var" : "varp", arguments);
        this.sample = sample;
    }

    /**
     * Constructor.
     */
    public Variance(List<Expr> arguments, boolean sample, ExprInfo exprInfo) {
        super(sample ? "var" : "varp", arguments, exprInfo);
        this.sample = sample;
    }

    @Override
    protected NumericValue evaluate(List<RealValue> values) throws EvalException {
        return computeVariance(values, sample);
    }

    protected static RealValue computeVariance(List<RealValue> values, boolean sample) throws EvalException {
        RealValue result;
        int size;

        size = values.size();

        // An empty list has no mean, so it is rejected before any arithmetic.
        if (size == 0) {
            throw new EvalException("Empty");
        }
        else if (size == 1) {
            // A single value in sample mode would divide by N-1 = 0, so it throws; the population
            // variance of a single value is zero.
            if (sample) {
                throw new EvalException("Empty");
            }
            else {
                result = IntValue.ZERO;
            }
        }
        else {
            RealValue mean;
            RealValue total;
            RealValue xBarI;
            RealValue sqrTerm;

            mean = MeanFunction.average(values);

            size = values.size();
            total = IntValue.ZERO;
            // For 1, 2, 3, 4 the mean is 2.5 and the squared deviations 2.25, 0.25, 0.25 and 2.25
            // sum to 5.
            for (int i = 0; i < size; ++i) {
                xBarI = values.get(i).subtract(mean);
                sqrTerm = xBarI.multiply(xBarI);
                total = total.add(sqrTerm);
            }

            // That sum of 5 gives 5/3 ≈ 1.667 as a sample and 5/4 = 1.25 as a population.
            result = total.divide(new IntValue(sample ? (long) (size - 1) : size));
        }

        return result;
    }

    /**
     * The copy keeps the sample flag but not the ExprInfo.
     */
    protected Variance copyWith(List<Expr> arguments) {
        return new Variance(arguments, sample);
    }

    @Override
    protected AggregateFunction withArguments(List arguments) {
        return copyWith(arguments);
    }

}
