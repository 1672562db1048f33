package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.function.Expr;
import us.evveno.function.SqrtFunction;

////////////////////////////////////////////////////////////////////////////////
//
//  Class:        StandardError
//
//  Description:  standard error of the mean, sqrt(variance / N), with the
//                sample (N-1) or population (N) variance
//
////////////////////////////////////////////////////////////////////////////////

public class StandardError extends AggregateFunction {

    /**
     * True selects the sample variance and the name "stderr". False selects the population
     * variance and the name "stderrp".
     */
    private boolean sample;

    public StandardError(List<Expr> arguments, boolean sample) {
        super(sample ? "stderr" : "stderrp", arguments);
        this.sample = sample;
    }

    public StandardError(List<Expr> arguments, boolean sample, ExprInfo exprInfo) {
        super(sample ? "stderr" : "stderrp", arguments, exprInfo);
        this.sample = sample;
    }

    @Override
    protected NumericValue evaluate(List<RealValue> values) throws EvalException {
        RealValue variance = Variance.computeVariance(values, sample);
        RealValue ratio = variance.divide(new IntValue(values.size()));
        return new SqrtFunction(ratio).evaluateRelation((CalcContext) null);
    }

    @Override
    protected AggregateFunction withArguments(List arguments) {
        return new StandardError(arguments, sample);
    }

}
