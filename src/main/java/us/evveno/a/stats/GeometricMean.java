/*
 * Computes the geometric mean of already evaluated real values: it rejects an empty list and any
 * negative value, multiplies the values exactly and takes the root whose degree is the count.
 */
package us.evveno.a.stats;

import java.util.List;

import us.evveno.display.ExprInfo;
import us.evveno.expr.EvalException;
import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;
import us.evveno.function.Expr;
import us.evveno.expr.CalcContext;
import us.evveno.function.RootFunction;

/**
 * The geometric mean: the n-th root of the product of the n values, which must not be negative.
 */
public class GeometricMean extends AggregateFunction {

    public GeometricMean(List<Expr> arguments) {
        super("gmean", arguments);
    }

    public GeometricMean(List<Expr> arguments, ExprInfo exprInfo) {
        super("gmean", arguments, exprInfo);
    }

    @Override
    protected NumericValue evaluate(List<RealValue> values) throws EvalException {
        if (values.isEmpty()) {
            throw new EvalException("Empty");
        }
        // The product starts at the integer one; for 2 and 8 it becomes 16, and the root of degree
        // 2 gives 4. A zero value is accepted and makes the result the root of zero.
        RealValue product = IntValue.ONE;
        for (RealValue v : values) {
            if (v.sign() < 0) {
                throw new EvalException("Negative value");
            }
            product = product.multiply(v);
        }
        return new RootFunction(product, new IntValue(values.size())).evaluateRelation((CalcContext) null);
    }

    @Override
    protected AggregateFunction withArguments(List<Expr> arguments) {
        return new GeometricMean(arguments);
    }

}
