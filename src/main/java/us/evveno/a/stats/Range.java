/*
 * Computes the spread of already evaluated real values in a single pass that tracks the smallest
 * and largest value, then subtracts them.
 */
package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.function.Expr;

/**
 * The range of a list of values: the largest minus the smallest.
 */
public class Range extends AggregateFunction {

    public Range(List<Expr> arguments) {
        super("range", arguments);
    }

    public Range(List<Expr> arguments, ExprInfo exprInfo) {
        super("range", arguments, exprInfo);
    }

    @Override
    protected NumericValue evaluate(List<RealValue> values) throws EvalException {
        if (values.isEmpty()) {
            throw new EvalException("Empty");
        }
        // Both bounds start at the first value, so a single value gives zero; for 3, -1, 5 the
        // bounds end at -1 and 5 and the result is 6. On ties the earlier value stays.
        RealValue min = values.get(0);
        RealValue max = min;
        for (RealValue v : values) {
            if (v.compareReal(min) < 0) {
                min = v;
            }
            if (v.compareReal(max) > 0) {
                max = v;
            }
        }
        return max.subtract(min);
    }

    @Override
    protected AggregateFunction withArguments(List<Expr> arguments) {
        return new Range(arguments);
    }

}
