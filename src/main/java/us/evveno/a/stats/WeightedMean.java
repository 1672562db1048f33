/*
 * Computes a weighted mean from one flat list whose first half holds the values and whose second
 * half holds their weights, pairing index i with index n + i.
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
 * The weighted mean of values and weights, given as two lists of equal length (the flattened
 * arguments: the values, then as many weights): sum(v*w)/sum(w).
 */
public class WeightedMean extends AggregateFunction {

    public WeightedMean(List<Expr> arguments) {
        super("wmean", arguments);
    }

    public WeightedMean(List<Expr> arguments, ExprInfo exprInfo) {
        super("wmean", arguments, exprInfo);
    }

    @Override
    protected NumericValue evaluate(List<RealValue> values) throws EvalException {
        // An odd or too short list fails the check: size 5 gives n = 2 and 2n = 4, and size 1
        // gives n = 0. For values 2, 4 with weights 1, 3 the sums are 14 and 4, giving 7/2.
        int n = values.size() / 2;
        if (n == 0 || values.size() != 2 * n) {
            throw new EvalException("Values and weights differ in number");
        }
        RealValue weighted = IntValue.ZERO;
        RealValue weights = IntValue.ZERO;
        for (int i = 0; i < n; i++) {
            RealValue w = values.get(n + i);
            weighted = weighted.add(values.get(i).multiply(w));
            weights = weights.add(w);
        }
        if (weights.sign() == 0) {
            throw new EvalException("Weights sum to zero");
        }
        return weighted.divide(weights);
    }

    @Override
    protected AggregateFunction withArguments(List<Expr> arguments) {
        return new WeightedMean(arguments);
    }

}
