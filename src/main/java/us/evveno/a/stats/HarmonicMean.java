/*
 * Computes the harmonic mean of already evaluated real values: after rejecting an empty list, it
 * sums the reciprocals and divides the count by that sum.
 */
package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.function.Expr;

/**
 * The harmonic mean: the count over the sum of the reciprocals of the values, which must not be
 * zero.
 */
public class HarmonicMean extends AggregateFunction {

    public HarmonicMean(List<Expr> arguments) {
        super("hmean", arguments);
    }

    public HarmonicMean(List<Expr> arguments, ExprInfo exprInfo) {
        super("hmean", arguments, exprInfo);
    }

    @Override
    protected NumericValue evaluate(List<RealValue> values) throws EvalException {
        if (values.isEmpty()) {
            throw new EvalException("Empty");
        }
        // Worked case: values 1 and 2 give 1 + 1/2 = 3/2, so the result is 2 / (3/2) = 4/3. A zero
        // value is rejected before its reciprocal is taken.
        RealValue total = IntValue.ZERO;
        for (RealValue v : values) {
            if (v.sign() == 0) {
                throw new EvalException("Zero value");
            }
            total = total.add(IntValue.ONE.divide(v));
        }
        return new IntValue(values.size()).divide(total);
    }

    @Override
    protected AggregateFunction withArguments(List<Expr> arguments) {
        return new HarmonicMean(arguments);
    }

}
